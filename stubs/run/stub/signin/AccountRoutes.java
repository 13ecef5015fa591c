package stub.signin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sign-in server's account routes: an access token's account, its name, its social accounts
 * (bound by a code and the state given out, or VK's token and uuid) and its change processes.
 */
final class AccountRoutes {
    interface Route { JSONObject on(String key, JSONObject account, JSONObject body) throws Exception; }

    static void register(SignInServer server) {
        post(server, "/account", (key, account, body) -> null);
        post(server, "/account/name", (key, account, body) -> {
            String name = body.optString("name").trim();
            if (name.isEmpty()) throw illegal("name");
            account.put("name", name);
            return null;
        });
        post(server, "/account/change", (key, account, body) -> {
            String type = body.optString("type"), id = server.newId("process");
            String step = Map.of("email", "enterEmail", "phone", "enterPhone", "password", "createPassword").get(type);
            if (step == null) throw illegal("type");
            step = "registration." + step;
            JSONObject process = new JSONObject().put("type", step).put("step", step)
                    .put("processId", id).put("processType", "registration").put("account", key).put("change", type)
                    .put("expireAt", java.time.Instant.now().plusSeconds(600).toString()).put("countryCallingCodes",
                            new JSONArray("[{countryCode: RU, callingCode: '+7', name: Россия}]"));
            server.processes.put(id, process);
            return new JSONObject().put("process", process);
        });
        post(server, "/account/social/start", (key, account, body) -> {
            String provider = body.optString("provider"), id = server.newId("binding"), state = server.newId("state");
            if (account.getJSONObject("social").has(provider)) throw illegal("provider");
            server.processes.put(id, new JSONObject().put("account", key).put("provider", provider).put("state", state));
            JSONObject parameters = provider.equals("ESIA") ? new JSONObject()
                    .put("url", "https://esia.gosuslugi.ru/?state=" + state + "&redirect_uri=evtatia%3A%2F%2Fesia")
                    : new JSONObject().put("state", state).put("clientId", "evtatia");
            return new JSONObject().put("process", new JSONObject().put("processId", id).put("oauthService", provider)
                    .put("oauthCodeParameters", parameters.put("type", provider.toLowerCase())));
        });
        post(server, "/account/social/bind", (key, account, body) -> {
            JSONObject process = server.processes.remove(body.optString("processId"));
            if (process == null || !key.equals(process.optString("account"))) throw illegal("processId");
            String provider = process.getString("provider");
            if (provider.equals("VK") ? body.optString("token").isEmpty() || body.optString("uuid").isEmpty()
                    : body.optString("code").isEmpty() || !process.get("state").equals(body.opt("state"))) throw illegal("code");
            account.getJSONObject("social").put(provider, true);
            return null;
        });
        post(server, "/account/social/unbind", (key, account, body) -> {
            if (account.getJSONObject("social").remove(body.optString("provider")) == null) throw illegal("provider");
            return null;
        });
    }

    /** A route of the access token's account (401 for none); a null answer is the account. */
    private static void post(SignInServer server, String path, Route route) {
        server.route("POST", path, (body, headers) -> {
            for (Map.Entry<String, JSONObject> entry : server.accounts.entrySet()) {
                JSONObject account = entry.getValue();
                if (!body.optString("accessToken").equals(account.optString("token", null))) continue;
                if (!account.has("social")) account.put("social", new JSONObject());
                JSONObject answer = route.on(entry.getKey(), account, body), social = account.getJSONObject("social");
                return answer != null ? answer : new JSONObject().put("account", new JSONObject(account, new String[] {"name",
                        "phone", "email"}).put("id", entry.getKey()).put("socialAccounts", new JSONArray(social.keySet())));
            }
            throw new SignInServer.Failure(401, new JSONObject("{error: {type: accountNotFound}}"));
        });
    }

    private static SignInServer.Failure illegal(String name) throws Exception {
        JSONObject error = new JSONObject("{type: illegalParameters}").put("parameterNames", new JSONArray().put(name));
        return new SignInServer.Failure(400, new JSONObject().put("error", error));
    }
}
