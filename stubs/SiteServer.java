// Stand-in for the company's web site, which can't be had here: a small HTTP server (the JDK's) on
// the loopback address that answers what the app asks of the site itself:
//   GET  /resource/version  the resource version JSON (resourceVersion.json of the assets folder)
//   GET  /resource/config   the resource config JSON (resourceConfig.json of the assets folder)
//   POST /upload            a multipart upload; answers JSON with the part's field name, file name
//                           and byte count, as read from the body it received
// Start: java stubs/SiteServer.java <port> [assets folder, default src/main/assets]
// Port 0 takes a free one; it prints "listening on <port>" once it answers.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteServer {
    private static final Pattern FILE_PART = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path assets = Path.of(args.length > 1 ? args[1] : "src/main/assets");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/resource/version", exchange -> send(exchange, 200, Files.readString(assets.resolve("resourceVersion.json"))));
        server.createContext("/resource/config", exchange -> send(exchange, 200, Files.readString(assets.resolve("resourceConfig.json"))));
        server.createContext("/upload", SiteServer::upload);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || boundaryAt < 0) {
            send(exchange, 400, "{\"error\": \"a multipart POST is expected\"}");
            return;
        }
        String boundary = "--" + type.substring(boundaryAt + "boundary=".length());
        // ISO-8859-1 keeps one character a byte, so offsets in the text are byte counts
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int partAt = body.indexOf(boundary);
        int headersEnd = partAt < 0 ? -1 : body.indexOf("\r\n\r\n", partAt);
        Matcher part = FILE_PART.matcher(headersEnd < 0 ? "" : body.substring(partAt, headersEnd));
        int contentEnd = headersEnd < 0 ? -1 : body.indexOf("\r\n" + boundary, headersEnd);
        if (!part.find() || contentEnd < 0) {
            send(exchange, 400, "{\"error\": \"no file part\"}");
            return;
        }
        send(exchange, 200, "{\"result\": \"ok\", \"field\": \"" + part.group(1) + "\", \"fileName\": \"" + part.group(2)
                + "\", \"size\": " + (contentEnd - headersEnd - 4) + "}");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
