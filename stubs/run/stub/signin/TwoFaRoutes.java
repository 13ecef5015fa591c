package stub.signin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sign-in server's two-factor routes (ru.evtatia.sdk.two_fa): a process's confirmation
 * options, sending a code (SMS, e-mail, or a call whose last digits are the code) and checking it.
 */
public final class TwoFaRoutes {
    /** Sends of one type allowed per process; the next one answers tooManyAttempts. */
    static final int MAX_SENDS = 3;

    static void register(SignInServer server) {
        server.route("POST", "/2fa/options", (body, headers) ->
                new JSONObject().put("options", process(server, body).getJSONArray("options")));
        server.route("POST", "/2fa/send", (body, headers) -> {
            JSONObject process = process(server, body);
            String type = body.getString("type");
            JSONObject sends = process.getJSONObject("sends");
            int count = sends.optInt(type) + 1;
            if (count > MAX_SENDS) throw failure(429, "tooManyAttempts");
            sends.put(type, count);
            int length = type.equals("PHONE_CALL") ? 4 : 6;
            process.put("code", server.sendCode(address(process, type), length)).put("type", type);
            return new JSONObject().put("length", length).put("attemptsLeft", MAX_SENDS - count);
        });
        server.route("POST", "/2fa/check", (body, headers) -> {
            JSONObject process = process(server, body);
            if (!body.getString("code").equals(process.optString("code", null))
                    || !body.getString("type").equals(process.optString("type"))) {
                throw failure(400, "wrongCode");
            }
            process.put("confirmed", true);
            return new JSONObject().put("confirmed", true);
        });
    }

    /** Makes a 2FA process for the phone and e-mail with its options in order; returns its id. */
    public static String create(SignInServer server, String phone, String email, String... options)
            throws Exception {
        String id = server.newId("2fa-");
        server.processes.put(id, new JSONObject().put("phone", phone).put("email", email)
                .put("options", new JSONArray(options)).put("sends", new JSONObject()));
        return id;
    }

    /** Where a code of this type goes: the e-mail address, or the phone for SMS and calls. */
    private static String address(JSONObject process, String type) throws Exception {
        return process.getString(type.equals("EMAIL") ? "email" : "phone");
    }

    private static JSONObject process(SignInServer server, JSONObject body) throws Exception {
        JSONObject process = server.processes.get(body.optString("processId"));
        if (process == null || !process.has("options")) throw failure(404, "processNotFound");
        return process;
    }

    private static SignInServer.Failure failure(int status, String error) {
        return new SignInServer.Failure(status, new JSONObject(Map.of("error", error)));
    }
}
