/*
 * Before each test it also empties the five tables the stores write, so each test starts with no
 * rows. The static helpers open a new JDBC connection for each call and bind arguments in order,
 * so tests can read or write rows directly. Result turns a ResultInterface callback into a
 * blocking wait that holds the arguments or the error.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertTrue;

import com.example.bycloudrestaurant.interf.ResultInterface;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;

import org.junit.Before;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.SqlServerStandIn;

/**
 * Starts the SQL Server stand-in once and points the app's settings at it before each test.
 */
public abstract class ServerTestBase {
    /**
     * Static, so all subclasses and test methods share one server for the whole run.
     */
    static SqlServerStandIn server;

    @Before
    public void pointAppAtStandIn() throws Exception {
        // Locking on the class keeps concurrent first calls from starting two servers.
        synchronized (ServerTestBase.class) {
            if (server == null) {
                server = SqlServerStandIn.start(0);
            }
        }
        // Rewritten before every test because a test may point the URL elsewhere, as the
        // unreachable-server test does.
        SharedPreferencesUtil.putString("SQL_SERVER_URL", server.url);
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            for (String table : new String[]{"t_sale_master", "t_sale_detail", "t_sale_practice", "app_pay_record", "t_product_warn"}) {
                st.execute("delete from " + table);
            }
        }
    }

    /**
     * Logs in as user "sa" with an empty password.
     */
    static Connection connect() throws Exception {
        return DriverManager.getConnection(server.url, "sa", "");
    }

    /**
     * JDBC parameters count from 1, so args[0] binds the first "?".
     */
    static PreparedStatement prepare(Connection conn, String sql, Object... args) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    static void execute(String sql, Object... args) throws Exception {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, args)) {
            ps.execute();
        }
    }

    /**
     * Returns the first column of the first row as a string, or null when no row matches.
     */
    static String value(String sql, Object... args) throws Exception {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, args); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Waits until the query gives the expected value, for the calls that report nothing back.
     */
    static void awaitValue(String expected, String sql, Object... args) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // String.valueOf turns a null result into "null", so an empty query keeps polling instead
        // of throwing.
        while (!String.valueOf(expected).equals(String.valueOf(value(sql, args))) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // After 10 seconds this assertion reports the last value seen.
        org.junit.Assert.assertEquals(expected, value(sql, args));
    }

    /**
     * A callback that a test can wait on.
     */
    static class Result implements ResultInterface {
        /**
         * A count of one: the first success or fail releases await; later callbacks only overwrite
         * the fields.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object[] args;
        volatile String error;

        @Override
        public void success(Object... paramArgs) {
            args = paramArgs;
            done.countDown();
        }

        @Override
        public void fail(String errMsg) {
            error = errMsg;
            done.countDown();
        }

        /**
         * Fails with "no callback" after 10 seconds and returns itself, so a test can read fields
         * in the same expression.
         */
        Result await() throws InterruptedException {
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
