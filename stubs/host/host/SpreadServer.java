/*
 * Stand-in for the cross-promotion ("spread") server, which is not part of this project: a small
 * HTTP server on this machine that answers from the files in its folder. A request with
 * action=NAME at path P gets the file P/NAME.json (for example /spread/?action=start gets
 * spread/start.json); any other request gets the file at its path (the backfill reply
 * spread/more.json, icons). A missing file is a 404. Each request's path and query is logged.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.SpreadServer
 *      -Dexec.args="stubs/spread-server 18089"
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpreadServer {

    /** The port that the manifest's Spread_*_URL settings name. */
    public static final int PORT = 18089;

    private final File folder;
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public SpreadServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Each request so far as path?query, oldest first. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        System.out.println("spread server: " + path + (query == null ? "" : "?" + URLDecoder.decode(query, StandardCharsets.UTF_8)));

        String action = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("action=")) {
                action = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            }
        }
        File file = action != null ? new File(new File(folder, path), action + ".json") : new File(folder, path);
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/spread-server");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new SpreadServer(folder, port);
        System.out.println("spread server: serving " + folder + " on http://127.0.0.1:" + port + "/");
    }
}
