package stub.signin;

import java.time.OffsetDateTime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in server's phone steps: a new number to confirm by 2FA, the number of an enrollment (once confirmed,
 * its one account signs in, several are offered, none makes one), the code sent to the outbox checked, sent again from
 * nextResendFrom on, and "forgot", which takes the process back to its first step.
 */
final class PhoneRoutes {
    PhoneRoutes(SignInServer server, AuthRoutes auth) {
        server.route("POST", "/enrollment/phone", (body, headers) -> {
            JSONObject process = auth.at(body, "enrollment.enterPhone");
            String phone = body.optString("phone");
            if (!phone.matches("\\+\\d{10,15}")) throw AuthRoutes.illegal("phone");
            JSONArray found = new JSONArray();
            server.accounts.forEach((id, a) -> {
                if (phone.equals(a.optString("phone"))) found.put(id);
            });
            return auth.next(process.put("phone", phone).put("candidates", found));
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
                if (type.equals("login")) return auth.next(process);
                JSONArray found = process.getJSONArray("candidates");
                if (found.length() == 0) return auth.next(auth.create(process));
                if (found.length() > 1) return auth.enter(process, "enrollment.selectAccount");
                return auth.enter(process.put("account", found.get(0)), "enrollment.success");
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
