/*
 * Stand-in for the game's servers (config, level, log, analytics, attribution and login), which
 * can't be reached from here. A small HTTP server on 127.0.0.1 that answers each request path from
 * a folder of files: the path "/a/b" is answered with the file "a/b" and "/" with the file "index".
 * A body is shifted the way the protocol does (each character 15 up, as HashUtil does; the client
 * takes 15 off), unless the file's name ends in ".raw", which is sent as it is. A path with no file
 * gets 404. Each request is printed and kept.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GameServer {

    /** One request as it came: method, path with query, the headers that were sent, body. */
    public static class Request {
        public String method;
        public String path;
        public String query;
        public com.sun.net.httpserver.Headers headers;
        public String body;

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    public final List<Request> requests = new ArrayList<Request>();
    private final File folder;
    private final HttpServer server;

    private GameServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port that answers from the given folder. */
    public static GameServer start(File folder) throws IOException {
        return new GameServer(folder);
    }

    /** The value for the server.url setting, for example http://127.0.0.1:8089. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Request> requestsTo(String path) {
        List<Request> found = new ArrayList<Request>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getRawQuery();
        request.headers = exchange.getRequestHeaders();
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (requests) {
            requests.add(request);
        }
        System.out.println("GameServer " + request);

        String name = request.path.length() <= 1 ? "index" : request.path.substring(1);
        File plain = new File(folder, name);
        File raw = new File(folder, name + ".raw");
        byte[] answer;
        if (raw.isFile()) {
            answer = Files.readAllBytes(raw.toPath());
        } else if (plain.isFile()) {
            answer = shift(new String(Files.readAllBytes(plain.toPath()), StandardCharsets.UTF_8), 15)
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String shift(String text, int n) {
        StringBuilder shifted = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            shifted.append((char) (text.charAt(i) + n));
        }
        return shifted.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
