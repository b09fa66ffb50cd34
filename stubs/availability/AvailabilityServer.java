/*
 * Stand-in for the crash-report availability server that ComodoApplication asks at start
 * (GET /mintAvailability.php?project_name=NAME). It listens on loopback only and answers
 * {"status":true} for the project names in its own list, {"status":false} for any other, and gives
 * each client without a cookie a session cookie (Set-Cookie).
 *
 * Run: java availability.AvailabilityServer [port [project_name...]] (default port 18089).
 */
package availability;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AvailabilityServer {

    public static final int DEFAULT_PORT = 18089;

    private final Set<String> enabledProjects = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private volatile String lastCookie;

    public AvailabilityServer(String... enabledProjects) {
        this.enabledProjects.addAll(Arrays.asList(enabledProjects));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AvailabilityServer server = new AvailabilityServer(Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        server.start(port);
        System.out.println("Availability server on http://127.0.0.1:" + server.getPort()
                + "/mintAvailability.php, crash reporting on for " + server.enabledProjects);
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mintAvailability.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** Turns crash reporting on or off for a project name. */
    public void setCrashReporting(String projectName, boolean on) {
        if (on) {
            enabledProjects.add(projectName);
        } else {
            enabledProjects.remove(projectName);
        }
    }

    /** The Cookie header of the last request, null if it had none. */
    public String getLastCookie() {
        return lastCookie;
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String project = queryParameter(exchange.getRequestURI().getRawQuery(), "project_name");
            lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (lastCookie == null) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID());
            }
            boolean on = project != null && enabledProjects.contains(project);
            byte[] body = ("{\"status\":" + on + "}").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static String queryParameter(String query, String name) throws UnsupportedEncodingException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
