/*
 * Single-page HTTP responder on the loopback interface. start binds a ServerSocket to a port the
 * system picks and runs a daemon thread that accepts one connection at a time and answers it with
 * serve; stop closes the socket, which ends that loop. indexPage is the shared state: whatever
 * string it holds when a request arrives is the reply, and getServerUrl tells clients where to
 * fetch it.
 */
package app.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// The local playlist proxy: serves PlaylistLoader's rewritten playlist (indexPage) on loopback.
public class HttpServer {
    public static volatile String indexPage;
    public static ServerSocket serverSocket;

    public static synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The thread keeps its own reference, so after stop and a new start the old loop sees its
        // closed socket and exits instead of serving the new one.
        final ServerSocket socket = serverSocket;
        Thread thread = new Thread(() -> {
            // accept throws once stop has closed the socket; the catch swallows that, and isClosed
            // then ends the loop.
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(client);
                } catch (IOException e) {
                    // closed by stop(), or the client went away
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    public static void serve(Socket client) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = reader.readLine();
        // The request line and headers are read and discarded up to the blank line, so every path
        // gets the same page.
        while (line != null && !line.isEmpty()) {
            line = reader.readLine();
        }
        // Read once, so the status, length and body all come from the same value even if indexPage
        // changes mid-reply.
        String page = indexPage;
        byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
        String head = (page == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: application/vnd.apple.mpegurl\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    public static String getServerUrl() {
        ServerSocket socket = serverSocket;
        // Empty while stopped; otherwise the bound loopback host and the port the system chose.
        return socket == null ? "" : "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
    }
}
