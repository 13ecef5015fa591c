package org.garranix.garranix;

import android.content.Context;

/**
 * Holds whether this device has a confirmed full version. Only YooKassaLicenseFlow saves or drops
 * it.
 */
final class EntitlementManager {
    private static final String PREFS = "pspemu_license";
    private static final String FULL_ACCESS = "full_access";

    static boolean hasFullAccess(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(FULL_ACCESS, false);
    }

    static void setFullAccess(Context context, boolean full) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(FULL_ACCESS, full).commit();
    }
}
