/*
 * Grants and rechecks the full version of the game on this device. It either takes a payment
 * through PaymentSdk or asks the licence server to confirm a restore or a key, and keeps the
 * outcome through EntitlementManager. Server calls run one after another on a single background
 * thread, and their results reach the caller by being posted to the main looper. validateSaved
 * drops a saved full version unless the server answers ok, while restore and activate only ever
 * turn it on.
 */
package org.garranix.garranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import stub.payment.PaymentSdk;

/**
 * The full version: a 99 ₽ payment, or a purchase or key that the licence server confirms for this
 * device. The server's address is the "license_url" setting.
 */
final class YooKassaLicenseFlow {
    /**
     * Results of restore and activate, always delivered on the main thread; failure carries a text
     * ready to show the user.
     */
    interface Callback {
        void success();

        void failure(String message);
    }

    /**
     * A different preference file from EntitlementManager's; in this class it is read only for the
     * server's base address.
     */
    private static final String PREFS = "pspemu_library";
    private static final String LICENSE_URL = "license_url";
    private static final String DEFAULT_LICENSE_URL = "https://s3.regru.cloud/nova-psp/license";
    private static final int PRICE_RUB = 99;
    /**
     * One thread, so requests never overlap and answers arrive in the order they were sent.
     */
    private static final ExecutorService io = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Rechecks a saved full version with the licence server; drops it unless confirmed. */
    static void validateSaved(Activity activity) {
        // Without a saved full version there is nothing to recheck, so no request is made.
        if (!EntitlementManager.hasFullAccess(activity)) return;
        io.execute(() -> {
            try {
                // optBoolean reads a missing or non-boolean "ok" as false, so only an explicit
                // true keeps the full version.
                if (ask(activity, "validate", null).optBoolean("ok")) return;
            } catch (Exception ignored) {
            }
            // Reached on a false answer and on any exception (no network, timeout, a reply that is
            // not JSON), so an unreachable server also drops the saved access.
            EntitlementManager.setFullAccess(activity, false);
        });
    }

    /**
     * Runs synchronously on the caller's thread; only a true result from PaymentSdk.pay saves the
     * full version, and a toast reports each of the three outcomes.
     */
    static void startMobileSdkIfSupported(Activity activity) {
        if (!PaymentSdk.isAvailable()) {
            Toast.makeText(activity, "Оплата на этом устройстве недоступна", Toast.LENGTH_LONG).show();
            return;
        }
        if (PaymentSdk.pay("Полная версия PSP Nova", PRICE_RUB)) {
            EntitlementManager.setFullAccess(activity, true);
            Toast.makeText(activity, "Полная версия активирована", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Оплата не завершена", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends only this device's id, so the server must find an earlier purchase for it.
     */
    static void restore(Activity activity, Callback callback) {
        confirm(activity, "restore", null, callback);
    }

    /**
     * A blank key fails at once without a request; the key is trimmed, so " K1 " is sent as "K1";
     * Cancel calls neither callback.
     */
    static void activate(Activity activity, Callback callback) {
        EditText key = new EditText(activity);
        key.setSingleLine(true);
        key.setHint("Ключ");
        new AlertDialog.Builder(activity)
                .setTitle("Активировать ключ")
                .setView(key)
                .setNegativeButton("Отмена", null)
                .setPositiveButton("Активировать", (d, w) -> {
                    String value = key.getText().toString().trim();
                    if (value.isEmpty()) callback.failure("Введите ключ");
                    else confirm(activity, "activate", value, callback);
                })
                .show();
    }

    /**
     * Shared by restore and activate; the full version is saved with commit on this thread before
     * success is posted, so a success handler already sees hasFullAccess as true.
     */
    private static void confirm(Activity activity, String operation, String key, Callback callback) {
        io.execute(() -> {
            String message;
            try {
                JSONObject answer = ask(activity, operation, key);
                if (answer.optBoolean("ok")) {
                    EntitlementManager.setFullAccess(activity, true);
                    main.post(callback::success);
                    return;
                }
                // The server's own "message" is preferred; the default text covers a reply without
                // one.
                message = answer.optString("message", "Лицензия не подтверждена");
            } catch (Exception e) {
                message = "Сервер лицензий недоступен: " + e.getMessage();
            }
            // The lambda needs an effectively final copy, since message is assigned on two paths.
            String failure = message;
            main.post(() -> callback.failure(failure));
        });
    }

    /** Posts this device's id (and the key) to the licence server and reads its JSON answer. */
    private static JSONObject ask(Activity activity, String operation, String key) throws Exception {
        // An unset setting falls back to the default base address.
        String base = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE)
                .getString(LICENSE_URL, DEFAULT_LICENSE_URL);
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null id into "null". A key "K+1" is encoded, giving
        // "device=…&key=K%2B1".
        String body = "device=" + URLEncoder.encode(String.valueOf(device), "UTF-8")
                + (key == null ? "" : "&key=" + URLEncoder.encode(key, "UTF-8"));
        // The operation is a path segment after the base, so operation "validate" posts to the
        // base followed by "/validate".
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + operation).openConnection();
        c.setConnectTimeout(15_000);
        c.setReadTimeout(30_000);
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Codes 400 and above are still read so the server's JSON "message" reaches confirm; an
        // empty body makes JSONObject throw, which callers treat as a failure.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; in != null && (read = in.read(buffer)) != -1; ) data.write(buffer, 0, read);
        return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
    }
}
