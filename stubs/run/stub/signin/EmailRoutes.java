package stub.signin;

import java.time.OffsetDateTime;

import org.json.JSONObject;

/** Stand-in for the sign-in server's e-mail steps, the 2FA confirms of a new e-mail or phone (of a change, then its account's), their codes and resends, and a new password with its rules. */
final class EmailRoutes {

    EmailRoutes(SignInServer server, AuthRoutes auth) {
        server.route("POST", "/registration/email", (body, headers) -> {
            JSONObject process = auth.at(body, "registration.enterEmail");
            String email = body.optString("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw AuthRoutes.illegal("email");
            process.put("email", email);
            return auth.next(process.has("change") ? process : auth.create(process));
        });
        for (String kind : new String[] {"Email", "Phone"}) {
            String step = "registration.require2fa" + kind, key = kind.toLowerCase();
            server.route("POST", "/registration/" + key + "/confirm", (body, headers) -> {
                JSONObject process = auth.at(body, step);
                if (!server.processes.get(process.getString("twoFa")).has("confirmed")) return auth.enter(process, step);
                if (!process.has("change")) return auth.next(process);
                server.accounts.get(process.getString("account")).put(key, process.get(key));
                return auth.enter(process, "registration.success");
            });
        }
        for (String type : new String[] {"registration", "enrollment"}) {
            server.route("POST", "/" + type + "/password", (body, headers) -> {
                JSONObject process = auth.at(body, type + ".createPassword");
                String password = body.optString("password");
                if (!password.matches("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[!-~]{8,64}")) throw AuthRoutes.illegal("password");
                server.accounts.get(process.getString("account")).put("password", password);
                return auth.next(process);
            });
        }
        server.route("POST", "/login/email/confirm", (body, headers) -> {
            JSONObject process = auth.at(body, "login.confirmEmail");
            if (!body.optString("code").equals(process.getString("code"))) throw AuthRoutes.illegal("code");
            return auth.enter(process, "login.success");
        });
        server.route("POST", "/login/email/resend", (body, headers) -> {
            JSONObject process = auth.at(body, "login.confirmEmail");
            String from = process.getString("resendFrom");
            if (AuthRoutes.now().isBefore(OffsetDateTime.parse(from))) {
                throw AuthRoutes.failure(new JSONObject().put("type", "waitConfirmation").put("waitTill", from));
            }
            return auth.enter(process, "login.confirmEmail");
        });
    }

    /** Entering an e-mail step: a two-factor session to confirm the e-mail, or a code sent to it. */
    static void enter(SignInServer server, JSONObject process, JSONObject answer, String email) throws Exception {
        if (answer.getString("type").endsWith("require2faEmail")) {
            process.put("twoFa", TwoFaRoutes.create(server, "", email, "EMAIL"));
            answer.put("authProcessId", process.get("twoFa"));
        } else {
            String from = AuthRoutes.now().plusMinutes(1).toString();
            process.put("code", server.sendCode(email, AuthRoutes.CODE_LENGTH)).put("resendFrom", from);
            answer.put("email", email).put("secretLength", AuthRoutes.CODE_LENGTH).put("nextResendFrom", from);
        }
    }
}
