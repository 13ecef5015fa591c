package stub.signin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sign-in server's last step: the account that a finished process's access token was given for.
 * An unknown token answers illegalParameters.
 */
final class FinishRoutes {
    static void register(SignInServer server) {
        server.route("POST", "/auth/account", (body, headers) -> {
            String token = body.optString("accessToken");
            for (Map.Entry<String, JSONObject> entry : server.accounts.entrySet()) {
                JSONObject a = entry.getValue();
                if (!token.isEmpty() && token.equals(a.optString("token"))) {
                    JSONObject account = new JSONObject().put("id", entry.getKey());
                    for (String key : new String[] {"name", "phone", "email"}) account.put(key, a.opt(key));
                    return new JSONObject().put("account", account);
                }
            }
            throw new SignInServer.Failure(400, new JSONObject().put("error", new JSONObject()
                    .put("type", "illegalParameters").put("parameterNames", new JSONArray().put("accessToken"))));
        });
    }
}
