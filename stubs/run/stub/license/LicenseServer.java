package stub.license;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server: a local HTTP server on this machine that refuses every
 * validate, restore and activate request.
 */
public final class LicenseServer implements AutoCloseable {
    private final HttpServer server;
    private int requests;

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (this) { requests++; }
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"ok\":false,\"message\":\"Лицензия не подтверждена сервером\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public synchronized int requests() { return requests; }

    @Override public void close() { server.stop(0); }
}
