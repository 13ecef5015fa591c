package stub.catalog;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.json.*;

/**
 * Stand-in for the game catalog host: a local HTTP server on this machine serving a folder.
 * /index.json lists its games as [{"name","file","cover","sizeBytes"}]; /files/NAME serves a file
 * and answers "Range: bytes=N-" with 206 unless ignoreRanges; cutAfter > 0 stops a game file after
 * that many bytes and drops the connection.
 */
public final class CatalogHost implements AutoCloseable {
    public volatile boolean ignoreRanges;
    public volatile long cutAfter;
    public final List<String> ranges = new ArrayList<>();
    private final File folder;
    private final HttpServer server;

    public CatalogHost(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/index.json", this::index);
        server.createContext("/files/", this::file);
        server.start();
    }

    public String url() { return base() + "/index.json"; }

    private String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    private void index(HttpExchange exchange) throws IOException {
        JSONArray games = new JSONArray();
        File[] files = folder.listFiles();
        try {
            for (File f : files == null ? new File[0] : files) {
                String name = f.getName(), title = name.replaceFirst("(?i)\\.(iso|cso|chd|pbp|elf)$", "");
                if (title.equals(name)) continue;
                JSONObject game = new JSONObject().put("name", title).put("file", link(name)).put("sizeBytes", f.length());
                if (new File(folder, title + ".jpg").exists()) game.put("cover", link(title + ".jpg"));
                games.put(game);
            }
        } catch (Exception e) { throw new IOException(e); }
        send(exchange, 200, games.toString().getBytes(StandardCharsets.UTF_8), 0);
    }

    private String link(String name) throws IOException {
        return base() + "/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private void file(HttpExchange exchange) throws IOException {
        File f = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!f.isFile()) {
            send(exchange, 404, new byte[0], 0);
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (!f.getName().endsWith(".jpg")) synchronized (ranges) { ranges.add(range == null ? "" : range); }
        boolean partial = range != null && !ignoreRanges;
        // Only the first number of the Range header is used, so "bytes=100-199" still gets bytes
        // 100 to the file's end, whereas an HTTP server answering 206 sends just the range asked
        // for.
        int from = partial ? Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")) : 0;
        if (partial) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        byte[] body = Arrays.copyOfRange(data, from, data.length);
        send(exchange, partial ? 206 : 200, body, f.getName().endsWith(".jpg") ? 0 : cutAfter);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, long cut) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (cut > 0 && cut < body.length) {
            out.write(body, 0, (int) cut);
            out.flush();
            throw new IOException("cut"); // the server drops the connection
        }
        out.write(body);
        out.close();
    }

    @Override public void close() { server.stop(0); }
}
