package stub.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in server behind ru.evtatia.sdk: a local HTTP server on this machine that
 * keeps accounts and processes in memory and puts every confirmation code it makes into an
 * outbox that tests read. Config.apiHost points at url(). Its routes are registered by the
 * *Routes classes beside it.
 */
public final class SignInServer implements AutoCloseable {
    /** Answers one request: the JSON body and the request headers in, a JSON answer out. */
    public interface Route {
        JSONObject answer(JSONObject body, Map<String, String> headers) throws Exception;
    }

    /** An error answer with its HTTP status and JSON body. */
    public static final class Failure extends Exception {
        final int status;
        final JSONObject body;

        public Failure(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /** State shared by the routes: accounts, processes and anything else they keep. */
    public final Map<String, JSONObject> accounts = new HashMap<>();
    public final Map<String, JSONObject> processes = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private int next;

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        new EmailRoutes(this, new AuthRoutes(this));
        server.start();
        TwoFaRoutes.register(this);
        FinishRoutes.register(this);
        AccountRoutes.register(this);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers the route for "METHOD /path". */
    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    public synchronized String newId(String prefix) {
        return prefix + (++next);
    }

    /** Makes a code of the given length, sends it to address through the outbox and returns it. */
    public synchronized String sendCode(String address, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append((char) ('0' + (int) (Math.random() * 10)));
        outbox.add(address + " " + code);
        return code.toString();
    }

    /** The last code sent to address, or null. */
    public synchronized String lastCode(String address) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).startsWith(address + " ")) return outbox.get(i).substring(address.length() + 1);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(exchange.getRequestMethod() + " " + path);
        int status = 200;
        JSONObject answer;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            if (route == null) throw new Failure(404, new JSONObject().put("error", "notFound"));
            synchronized (this) {
                answer = route.answer(text.isEmpty() ? new JSONObject() : new JSONObject(text), headers);
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = failure.body;
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject(Map.of("error", "technicalError", "message", String.valueOf(e.getMessage())));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override public void close() {
        server.stop(0);
    }
}
