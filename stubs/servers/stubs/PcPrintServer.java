package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PC print server that SocketUtil talks to, on 127.0.0.1: it answers the
 * "Clear" handshake, reads the frame (payload, "End", the payload's length in 7 digits), checks the
 * length, answers "OK" or "LENGTH_ERROR", and keeps every payload whose length matched and prints its start.
 */
public class PcPrintServer {
    private static final Pattern FRAME = Pattern.compile("(?s)(.*)End(\\d{7})$");
    private final ServerSocket serverSocket;
    public final List<String> received = new CopyOnWriteArrayList<>();

    public PcPrintServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "pc-print-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("PC print server: " + e.getMessage());
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String hello = readUntil(in, Pattern.compile("Clear$"));
        if (hello == null) {
            return;
        }
        out.write("Clear".getBytes(StandardCharsets.UTF_8));
        out.flush();
        String frame = readUntil(in, FRAME);
        if (frame == null) {
            return;
        }
        Matcher m = FRAME.matcher(frame);
        m.matches();
        String payload = m.group(1);
        boolean ok = payload.length() == Integer.parseInt(m.group(2));
        if (ok) {
            received.add(payload);
            System.out.println("PC print server received " + payload.length() + " chars: "
                    + (payload.length() > 80 ? payload.substring(0, 80) + "..." : payload));
        }
        out.write((ok ? "OK" : "LENGTH_ERROR").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads until the text so far ends as the pattern says; null when the peer closes first.
     */
    private static String readUntil(InputStream in, Pattern end) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        String text = "";
        while (!end.matcher(text).find()) {
            int n = in.read(buf);
            if (n < 0) {
                return null;
            }
            bytes.write(buf, 0, n);
            text = bytes.toString("utf-8");
        }
        return text;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        PcPrintServer server = new PcPrintServer(args.length > 0 ? Integer.parseInt(args[0]) : 9999);
        System.out.println("PC print server stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
