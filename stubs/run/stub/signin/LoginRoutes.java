package stub.signin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in server's login steps: an identifier naming several accounts leads to their
 * choice, an account with a password to its password, else to a phone code. Recovery sends a code to
 * the account's e-mail (outbox); a new account turns the process into a registration. An enrollment's
 * choice (of its phone's accounts) signs the chosen one in or makes one of that phone.
 */
final class LoginRoutes {
    private final SignInServer server;
    private final AuthRoutes auth;

    LoginRoutes(SignInServer server, AuthRoutes auth) {
        this.server = server;
        this.auth = auth;
        server.route("POST", "/login/identifier", (body, h) -> identifier(body));
        server.route("POST", "/login/password", (body, h) -> password(body));
        server.route("POST", "/login/recovery", (body, h) -> recovery(body));
        for (String type : new String[] {"login", "enrollment"}) {
            server.route("POST", "/" + type + "/account", (body, h) -> account(body, type));
            server.route("POST", "/" + type + "/newAccount", (body, h) -> newAccount(body, type));
        }
    }

    /** A login, phone or e-mail without spaces. */
    private JSONObject identifier(JSONObject body) throws Exception {
        JSONObject process = auth.at(body, "login.enterIdentifier");
        String value = body.optString("value").trim();
        if (value.isEmpty() || value.contains(" ")) throw AuthRoutes.illegal("value");
        JSONArray found = new JSONArray();
        server.accounts.forEach((id, a) -> {
            if (value.equals(a.optString("login")) || value.equals(a.optString("phone")) || value.equalsIgnoreCase(a.optString("email"))) {
                found.put(id);
            }
        });
        if (found.length() == 0) throw AuthRoutes.error("accountNotFound");
        if (found.length() == 1 && value.contains("@")) return auth.enter(process.put("account", found.get(0)), "login.confirmEmail");
        if (found.length() == 1) return signIn(process, found.getString(0));
        return auth.enter(process.put("candidates", found), "login.selectAccount");
    }

    /** The chosen account: a login goes on to its password or code, an enrollment signs it in. */
    private JSONObject account(JSONObject body, String type) throws Exception {
        JSONObject process = auth.at(body, type + ".selectAccount");
        JSONArray candidates = process.getJSONArray("candidates");
        for (int i = 0; i < candidates.length(); i++) {
            String id = candidates.getString(i);
            if (server.accounts.get(id).optString("login").equals(body.optString("login"))) {
                if (type.equals("login")) return signIn(process, id);
                return auth.enter(process.put("account", id), "enrollment.success");
            }
        }
        throw AuthRoutes.illegal("login");
    }

    private JSONObject signIn(JSONObject process, String id) throws Exception {
        process.put("account", id);
        if (!server.accounts.get(id).has("password")) return auth.enter(process, "login.confirmPhone");
        JSONObject answer = auth.enter(process, "login.enterPassword");
        answer.getJSONObject("process").put("account", shown(server, id));
        return answer;
    }

    private JSONObject password(JSONObject body) throws Exception {
        JSONObject process = auth.at(body, "login.enterPassword");
        String password = server.accounts.get(process.getString("account")).getString("password");
        if (!password.equals(body.optString("password"))) throw AuthRoutes.illegal("password");
        return auth.enter(process, "login.success");
    }

    private JSONObject recovery(JSONObject body) throws Exception {
        JSONObject process = auth.at(body, "login.enterPassword");
        String email = server.accounts.get(process.getString("account")).optString("email");
        if (email.isEmpty()) throw AuthRoutes.error("contactTechnicalSupport");
        process.put("code", server.sendCode(email, AuthRoutes.CODE_LENGTH));
        JSONObject answer = auth.enter(process, "login.confirmEmail");
        answer.getJSONObject("process").put("email", email).put("secretLength", AuthRoutes.CODE_LENGTH)
                .put("nextResendFrom", AuthRoutes.now().plusMinutes(1).toString());
        return answer;
    }

    /** A new account: of the enrollment's phone, or a login's turned into a registration. */
    private JSONObject newAccount(JSONObject body, String type) throws Exception {
        JSONObject process = auth.at(body, type + ".selectAccount");
        if (type.equals("enrollment")) return auth.enter(auth.create(process), "enrollment.createPassword");
        process.put("processType", "registration");
        return auth.enter(process, "registration.enterPhone");
    }

    /** The account as the select and password steps show it. */
    static JSONObject shown(SignInServer server, String id) throws Exception {
        return new JSONObject(server.accounts.get(id), new String[] {"login", "name", "phone", "email"});
    }
}
