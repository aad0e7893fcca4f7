// Stand-in for the app's backend and its VPN servers (neither can be had here): see README.
// It serves the server list of servers.json, records and prints every report posted to it, and
// listens on the tunnel port of each server in the list.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the server list bundled as servers.json and records every other request as a report, all
 * over HTTP on the loopback address. The constructor also opens one listening socket per "host" in
 * that list, all on the first "tunnel_port" found, and each accepted connection is held open until
 * its client closes it. closeTunnel makes one host unreachable for new connections, and stop ends
 * the HTTP server and every listener.
 */
public class StubBackend {
    // "path body" of each report, in the order they came
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final String serverList;
    private final HttpServer http;
    private final Map<String, ServerSocket> tunnels = new HashMap<String, ServerSocket>();

    private StubBackend(int port) throws IOException {
        // The list is read once, from the classpath beside this class, so later edits to
        // servers.json need a new backend.
        serverList = new String(read(StubBackend.class.getResourceAsStream("servers.json")), StandardCharsets.UTF_8);
        // Bound to loopback only; port 0 lets the system pick a free one, which port() then
        // returns.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Every path other than /servers, whatever the method, gets "{}" back and is
                // recorded.
                byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
                if (path.equals("/servers")) {
                    answer = serverList.getBytes(StandardCharsets.UTF_8);
                } else {
                    // For example, a body of {"state":2} posted to /connect is kept as "/connect
                    // {"state":2}".
                    String report = path + " " + new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    System.out.println("report " + report);
                    reports.add(report);
                }
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream output = exchange.getResponseBody();
                output.write(answer);
                output.close();
            }
        });
        http.start();
        // Only the first match is used, so every host listens on the same port; the pattern needs
        // exactly one space after the colon.
        Matcher tunnelPort = Pattern.compile("\"tunnel_port\": (\\d+)").matcher(serverList);
        tunnelPort.find();
        Matcher host = Pattern.compile("\"host\": \"([^\"]+)\"").matcher(serverList);
        while (host.find()) {
            openTunnel(host.group(1), Integer.parseInt(tunnelPort.group(1)));
        }
    }

    // port 0 takes a free one
    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // The reports posted to this path so far.
    public List<String> reports(String path) {
        List<String> found = new ArrayList<String>();
        // The list's own lock must be held while iterating, because the HTTP thread may add a
        // report at the same time.
        synchronized (reports) {
            for (String report : reports) {
                // The trailing space keeps "/a" from matching a report on "/ab".
                if (report.startsWith(path + " ")) {
                    // Drops the path and its space, leaving just the body.
                    found.add(report.substring(path.length() + 1));
                }
            }
        }
        return found;
    }

    // Accepts tunnels to host:port and keeps each open until its client closes it.
    private void openTunnel(String host, int port) throws IOException {
        final ServerSocket listener = new ServerSocket();
        // Set before bind so a restart can take the port while old connections linger.
        listener.setReuseAddress(true);
        // The host must be an address of this machine, such as a loopback one.
        listener.bind(new InetSocketAddress(host, port));
        tunnels.put(host, listener);
        Thread accept = new Thread() {
            @Override
            public void run() {
                // Ends after closeTunnel or stop closes the listener; the pending accept then
                // throws.
                while (!listener.isClosed()) {
                    try {
                        final Socket client = listener.accept();
                        Thread tunnel = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Discards everything the client sends and returns only when
                                    // it closes its side.
                                    read(client.getInputStream());
                                    client.close();
                                } catch (IOException ignored) {
                                }
                            }
                        };
                        tunnel.setDaemon(true);
                        tunnel.start();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        // Daemon threads, so the listeners do not keep the JVM running.
        accept.setDaemon(true);
        accept.start();
    }

    // The server at host can no longer be reached.
    public void closeTunnel(String host) throws IOException {
        // Closing the listener refuses new connections but leaves accepted ones open; an unknown
        // or already closed host throws NullPointerException.
        tunnels.remove(host).close();
    }

    public void stop() throws IOException {
        // A delay of 0 means exchanges in progress are not waited for.
        http.stop(0);
        for (ServerSocket listener : tunnels.values()) {
            listener.close();
        }
    }

    private static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) > 0; ) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        // With no argument, the backend listens on 8080.
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub backend on http://localhost:" + backend.port());
    }
}
