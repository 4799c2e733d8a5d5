// Stand-in for the wallpaper server at http://203.0.113.10/, which can't be had here. It serves a
// folder laid out as <category>/thumbnail/<name> and <category>/full/<name>: GET /<category>/thumbnail
// answers the JSON list [{"name": ...}] of that category's thumbnails, other paths the files, and 404
// for what isn't there. The request line's host is ignored, so the app reaches it through the JVM's
// HTTP proxy setting. Run: java stubs/test/server/WallpaperServer.java <folder> <port>
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class WallpaperServer {

    /** Starts serving folder on the loopback port (0: a free one); getAddress() tells which. */
    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path path = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (path.endsWith("thumbnail") && Files.isDirectory(path)) {
                try (Stream<Path> files = Files.list(path)) {
                    String json = files.map(file -> "{\"name\":\"" + file.getFileName() + "\"}").sorted()
                            .collect(Collectors.joining(",", "[", "]"));
                    send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
                }
            } else if (Files.isRegularFile(path)) {
                send(exchange, 200, Files.readAllBytes(path), Files.probeContentType(path));
            } else {
                send(exchange, 404, new byte[0], null);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Wallpaper server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
