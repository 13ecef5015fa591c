package stub.signin;

import java.time.OffsetDateTime;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in server's phone steps: a new number to confirm by 2FA, the number of an enrollment (its account is found
 * or made), the code sent to the outbox checked, sent again from nextResendFrom on, and "forgot",
 * which takes the process back to its first step.
 */
final class PhoneRoutes {
    PhoneRoutes(SignInServer server, AuthRoutes auth) {
        server.route("POST", "/enrollment/phone", (body, headers) -> {
            JSONObject process = auth.at(body, "enrollment.enterPhone");
            String phone = body.optString("phone");
            if (!phone.matches("\\+\\d{10,15}")) throw AuthRoutes.illegal("phone");
            String account = null;
            for (Map.Entry<String, JSONObject> a : server.accounts.entrySet()) {
                if (phone.equals(a.getValue().optString("phone"))) account = a.getKey();
            }
            if (account == null) {
                account = server.newId("account");
                server.accounts.put(account, new JSONObject().put("phone", phone));
            }
            return auth.next(process.put("account", account));
        });
        server.route("POST", "/registration/phone", (body, headers) -> {
            JSONObject process = auth.at(body, "registration.enterPhone");
            String phone = body.optString("phone");
            if (!phone.matches("\\+\\d{10,15}")) throw AuthRoutes.illegal("phone");
            return auth.enter(process.put("phone", phone), "registration.require2faPhone");
        });
        for (String type : new String[] {"login", "enrollment"}) {
            String step = type + ".confirmPhone";
            server.route("POST", "/" + type + "/phone/confirm", (body, headers) -> {
                JSONObject process = auth.at(body, step);
                if (!body.optString("code").equals(process.getString("code"))) throw AuthRoutes.illegal("code");
                return auth.next(process);
            });
            server.route("POST", "/" + type + "/phone/resend", (body, headers) -> {
                JSONObject process = auth.at(body, step);
                String from = process.getString("nextResendFrom");
                if (OffsetDateTime.parse(from).isAfter(AuthRoutes.now())) {
                    throw AuthRoutes.failure(new JSONObject().put("type", "waitConfirmation").put("waitTill", from));
                }
                return auth.enter(process, step);
            });
            server.route("POST", "/" + type + "/phone/forgot", (body, headers) ->
                    auth.enter(auth.at(body, step), AuthRoutes.STEPS.get(type).get(0)));
        }
    }
}
