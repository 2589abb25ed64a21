package stubs;

import org.h2.tools.Server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the store's SQL Server: an H2 database in MSSQLServer mode, served over TCP on
 * 127.0.0.1 and loaded with the app's server schema (server_schema.sql). Point the app's setting
 * SQL_SERVER_URL at the URL that start() gives.
 */
public class SqlServerStandIn {
    private final Server server;
    private final Connection keeper;
    public final String url;

    private SqlServerStandIn(Server server, Connection keeper, String url) {
        this.server = server;
        this.keeper = keeper;
        this.url = url;
    }

    /**
     * port 0 picks a free port.
     */
    public static SqlServerStandIn start(int port) throws Exception {
        System.setProperty("h2.bindAddress", "127.0.0.1");
        // The database exists only in memory, under a name that is new on each start, so its
        // tables and rows are lost once stop closes it. A SQL Server database, by contrast, keeps
        // them on disk.
        String name = "mem:pos" + System.nanoTime();
        String options = ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        Connection keeper = DriverManager.getConnection("jdbc:h2:" + name + options, "sa", "");
        try (InputStream in = SqlServerStandIn.class.getResourceAsStream("/server_schema.sql");
             Statement st = keeper.createStatement()) {
            String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : schema.split(";")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        }
        Server server = Server.createTcpServer("-tcpPort", String.valueOf(port)).start();
        String url = "jdbc:h2:tcp://127.0.0.1:" + server.getPort() + "/" + name + options;
        return new SqlServerStandIn(server, keeper, url);
    }

    public void stop() throws SQLException {
        keeper.close();
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        SqlServerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 1433);
        System.out.println("SQL Server stand-in: " + standIn.url);
        Thread.currentThread().join();
    }
}
