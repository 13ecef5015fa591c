package stub.signin;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in server's processes: starts a process of the asked type, walks it through
 * the steps of STEPS in their order (the answer to a step is the next step), and tells the time.
 * A process's "busy" count makes that many requests answer processingRequest first.
 */
final class AuthRoutes {
    /** Each process type's steps, in order. */
    static final Map<String, List<String>> STEPS = Map.of(
            "login", List.of("login.enterIdentifier", "login.confirmPhone", "login.success"),
            "enrollment", List.of("enrollment.enterPhone", "enrollment.confirmPhone", "enrollment.createPassword",
                    "enrollment.acceptTerms", "enrollment.success"),
            "registration", List.of("registration.enterEmail", "registration.require2faEmail", "registration.createPassword",
                    "registration.success"));
    static final int CODE_LENGTH = 6;
    static final int RETRY_AFTER_MS = 50;

    private final SignInServer server;

    AuthRoutes(SignInServer server) {
        this.server = server;
        new PhoneRoutes(server, this);
        server.route("GET", "/time", (body, headers) -> new JSONObject().put("time", now().toString()));
        server.route("POST", "/process/start", (body, headers) -> start(body.optString("type"), headers.get("x-location")));
        new LoginRoutes(server, this);
        server.route("POST", "/enrollment/terms", (body, headers) -> next(at(body, "enrollment.acceptTerms")));
    }

    /** location is where the device says it is, as the library's X-Location header gives it. */
    private JSONObject start(String type, String location) throws Exception {
        List<String> steps = STEPS.get(type);
        if (steps == null) throw illegal("type");
        JSONObject process = new JSONObject().put("processId", server.newId("process")).put("processType", type)
                .put("expireAt", now().plusMinutes(10).toString()).put("location", location);
        server.processes.put(process.getString("processId"), process);
        return enter(process, steps.get(0));
    }

    /** The process that body names, if it stands at step, is not expired and not busy. */
    JSONObject at(JSONObject body, String step) throws Exception {
        JSONObject process = server.processes.get(body.optString("processId"));
        if (process == null || !step.equals(process.getString("step"))) {
            throw illegal("processId");
        }
        if (!OffsetDateTime.parse(process.getString("expireAt")).isAfter(now())) {
            throw error("processExpired");
        }
        int busy = process.optInt("busy");
        if (busy > 0) {
            process.put("busy", busy - 1);
            throw failure(new JSONObject().put("type", "processingRequest").put("retryAfter", RETRY_AFTER_MS));
        }
        return process;
    }

    JSONObject next(JSONObject process) throws Exception {
        List<String> steps = STEPS.get(process.getString("processType"));
        return enter(process, steps.get(steps.indexOf(process.getString("step")) + 1));
    }

    /** Moves process to step and answers that step as the library reads it. */
    JSONObject enter(JSONObject process, String step) throws Exception {
        process.put("step", step);
        JSONObject answer = new JSONObject().put("type", step).put("processId", process.get("processId"))
                .put("expireAt", process.get("expireAt"));
        JSONObject account = server.accounts.get(process.optString("account"));
        switch (step.substring(step.indexOf('.') + 1)) {
            case "enterPhone":
                answer.put("countryCallingCodes", new JSONArray()
                        .put(new JSONObject().put("countryCode", "RU").put("callingCode", "+7").put("name", "Россия"))
                        .put(new JSONObject().put("countryCode", "BY").put("callingCode", "+375").put("name", "Беларусь")));
                break;
            case "confirmPhone":
                String phone = account == null ? process.getString("phone") : account.getString("phone");
                String resendFrom = now().plusMinutes(1).toString();
                process.put("code", server.sendCode(phone, CODE_LENGTH)).put("nextResendFrom", resendFrom);
                answer.put("phone", phone).put("secretLength", CODE_LENGTH).put("nextResendFrom", resendFrom);
                break;
            case "confirmEmail":
            case "require2faEmail":
                EmailRoutes.enter(server, process, answer, process.optString("email", account.optString("email")));
                break;
            case "require2faPhone":
                answer.put("authProcessId", process.put("twoFa", TwoFaRoutes.create(server, process.getString("phone"), "", "SMS")).get("twoFa"));
                break;
            case "selectAccount":
                JSONArray candidates = process.getJSONArray("candidates"), accounts = new JSONArray();
                for (int i = 0; i < candidates.length(); i++) accounts.put(LoginRoutes.shown(server, candidates.getString(i)));
                answer.put("accounts", accounts);
                break;
            case "success":
                String token = process.has("change") ? account.getString("token") : server.newId("token");
                account.put("token", token);
                answer.put("accessToken", token);
                break;
            default:
        }
        return new JSONObject().put("process", answer);
    }

    /** Makes an account of the process's phone and e-mail, the process's account from now on. */
    JSONObject create(JSONObject process) throws Exception {
        String account = server.newId("account");
        server.accounts.put(account, new JSONObject(process, new String[] {"phone", "email"}));
        return process.put("account", account);
    }

    static SignInServer.Failure error(String type) throws Exception {
        return failure(new JSONObject().put("type", type));
    }

    static SignInServer.Failure illegal(String parameter) throws Exception {
        return failure(new JSONObject().put("type", "illegalParameters").put("parameterNames", new JSONArray().put(parameter)));
    }

    static SignInServer.Failure failure(JSONObject error) throws Exception {
        return new SignInServer.Failure(400, new JSONObject().put("error", error));
    }

    static OffsetDateTime now() {
        return OffsetDateTime.now(ZoneOffset.UTC);
    }
}
