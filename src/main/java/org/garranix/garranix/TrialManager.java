/*
 * Answers trial questions for PspemuTrialSession and others. In the "pspemu" build flavor each
 * call goes through PspemuSessionProvider; otherwise the same "pspemu_trial" preferences are read
 * and written directly in the caller's process. Both paths keep milliseconds used under "used_ms",
 * capped at DURATION_MS, and give remaining time as DURATION_MS minus that.
 */
package org.garranix.garranix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class TrialManager {
    /**
     * 600000 ms is ten minutes of play.
     */
    static final long DURATION_MS = 600000L;
    private static final String PREFS = "pspemu_trial";

    static long remainingMillis(Context context) {
        if (BuildConfig.FLAVOR.equals("pspemu")) {
            return PspemuSessionProvider.status(context).getLong("remaining_ms");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return Math.max(0, DURATION_MS - prefs.getLong("used_ms", 0));
    }

    static boolean hasFullAccess(Context context) {
        if (BuildConfig.FLAVOR.equals("pspemu")) {
            return PspemuSessionProvider.status(context).getBoolean("full_access");
        }
        return EntitlementManager.hasFullAccess(context);
    }

    static boolean canStartGame(Context context) {
        if (BuildConfig.FLAVOR.equals("pspemu")) {
            Bundle status = PspemuSessionProvider.status(context);
            // One status call supplies both values.
            return status.getBoolean("full_access") || status.getLong("remaining_ms") > 0;
        }
        return EntitlementManager.hasFullAccess(context) || remainingMillis(context) > 0;
    }

    static void addTime(Context context, long elapsedMs) {
        if (BuildConfig.FLAVOR.equals("pspemu")) {
            PspemuSessionProvider.addTime(context, elapsedMs);
            return;
        }
        // Full-access users are not charged.
        if (EntitlementManager.hasFullAccess(context)) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long used = prefs.getLong("used_ms", 0);
        prefs.edit()
            .putLong("used_ms", Math.min(DURATION_MS, used + Math.max(0, elapsedMs)))
            .apply();
    }

    static void flush(Context context) {
        if (BuildConfig.FLAVOR.equals("pspemu")) {
            context.getContentResolver().call(
                PspemuSessionProvider.uri(context), "flush", null, null);
            return;
        }
        // A synchronous commit, in contrast to the apply() in addTime.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().commit();
    }
}
