/*
 * Stand-in for the game's servers (config, level, log, analytics, attribution and login), which
 * can't be reached from here. A small HTTP server on 127.0.0.1 that answers each request path from
 * a folder of files: the path "/a/b" is answered with the file "a/b" and "/" with the file "index".
 * A body is shifted the way the protocol does (each character 15 up with HashUtil; the client takes
 * 15 off), unless the file's name ends in ".raw", which is sent as it is. A path with no file
 * gets 404. Each request is printed and kept. It reads HTTP/1.1 itself rather than through the
 * JDK's HttpServer, which refuses the code's header names (they stay hidden, as Base64 text).
 */
package standin.server;

import com.sun.net.httpserver.Headers;
import com.yz.common.codec.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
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
        public Headers headers = new Headers();
        public String body;

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    public final List<Request> requests = new ArrayList<Request>();
    private final File folder;
    private final ServerSocket server;

    private GameServer(File folder) throws IOException {
        this.folder = folder;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> handle(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on a free loopback port that answers from the given folder. */
    public static GameServer start(File folder) throws IOException {
        return new GameServer(folder);
    }

    /** The value for the server.url setting, for example http://127.0.0.1:8089. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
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
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(Socket socket) {
        try (Socket open = socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String[] line = readLine(in).split(" ");
            Request request = new Request();
            request.method = line[0];
            URI uri = URI.create(line[1]);
            request.path = uri.getPath();
            request.query = uri.getRawQuery();
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                request.headers.add(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                if (header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(header.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            request.body = new String(body, StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(request);
            }
            System.out.println("GameServer " + request);
            respond(socket.getOutputStream(), request.path);
        } catch (IOException | RuntimeException e) {
            System.out.println("GameServer " + e);
        }
    }

    private void respond(OutputStream out, String path) throws IOException {
        String name = path.length() <= 1 ? "index" : path.substring(1);
        File plain = new File(folder, name);
        File raw = new File(folder, name + ".raw");
        byte[] answer;
        if (raw.isFile()) {
            answer = Files.readAllBytes(raw.toPath());
        } else if (plain.isFile()) {
            answer = HashUtil.transform(new String(Files.readAllBytes(plain.toPath()), StandardCharsets.UTF_8), 15)
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + answer.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(answer);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
