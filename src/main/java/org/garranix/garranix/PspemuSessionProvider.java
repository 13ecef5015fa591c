/*
 * Keeps the emulator's trial clock and restarts the game engine, all through call(); query,
 * insert, delete and update throw, and getType returns null. The static helpers build the provider
 * URI and send "status" and "checkpoint", and TrialManager sends "flush". Used time lives in the
 * "pspemu_trial" preferences under "used_ms", and the synchronized call() serializes the read, add
 * and write of that value. A restart waits until the old engine's binder dies, then starts a new
 * GarranixActivity from the main looper.
 */
package org.garranix.garranix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

public final class PspemuSessionProvider extends ContentProvider {
    /**
     * Holds the old engine's binder from the restart request until the relaunch runs, which clears
     * it.
     */
    private IBinder restartingEngine;

    static Uri uri(Context context) {
        // The authority is the caller's package name plus ".session", so the helpers reach the
        // provider of the package they run in.
        return Uri.parse("content://" + context.getPackageName() + ".session");
    }

    static Bundle status(Context context) {
        Bundle value = context.getContentResolver().call(uri(context), "status", null, null);
        // A null reply is fatal instead of being read as no access or zero time left.
        if (value == null) throw new IllegalStateException("Missing PSP session status");
        return value;
    }

    static void addTime(Context context, long elapsedMs) {
        Bundle arg = new Bundle();
        // Negative intervals are sent as zero, and call() clamps them again.
        arg.putLong("elapsed_ms", Math.max(0, elapsedMs));
        context.getContentResolver().call(uri(context), "checkpoint", null, arg);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if ("restart".equals(method)) {
            // The caller passes the game Intent under "intent" and the engine binder under
            // "engine", and both are required; only the game's data URI and its
            // "engine_restart_params" extra are copied to the new launch.
            Intent game = extras == null ? null : extras.getParcelable("intent");
            if (game == null || game.getData() == null) {
                throw new IllegalArgumentException("Missing restart game");
            }
            Intent launch = new Intent(context, GarranixActivity.class).setData(game.getData());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            launch.putExtra("engine_restart_params", game.getStringExtra("engine_restart_params"));
            IBinder token = extras.getBinder("engine");
            if (token == null) throw new IllegalArgumentException("Missing engine process token");
            Handler handler = new Handler(Looper.getMainLooper());
            restartingEngine = token;
            Runnable launchNewEngine = () -> {
                restartingEngine = null;
                context.startActivity(launch);
            };
            // Relaunch only once the old engine process has died.
            try {
                // linkToDeath throws RemoteException if the binder is already dead, and then the
                // launch is posted at once; either way startActivity runs on the main looper.
                token.linkToDeath(
                    () -> handler.post(launchNewEngine), 0);
            } catch (RemoteException dead) {
                handler.post(launchNewEngine);
            }
            return new Bundle();
        }

        SharedPreferences prefs = context.getSharedPreferences("pspemu_trial", Context.MODE_PRIVATE);
        boolean full = EntitlementManager.hasFullAccess(context);
        long used = prefs.getLong("used_ms", 0);
        // Full-access users and checkpoints without extras are not charged and just get the status
        // reply. One interval is capped at DURATION_MS and the total is capped too, so used 590000
        // plus elapsed 20000 stores 600000, not 610000, and remaining_ms becomes 0.
        if ("checkpoint".equals(method) && !full && extras != null) {
            used = Math.min(
                TrialManager.DURATION_MS, used + Math.min(TrialManager.DURATION_MS, Math.max(0, extras.getLong("elapsed_ms"))));
            prefs.edit().putLong("used_ms", used).apply();
        } else if ("flush".equals(method)) {
            // commit() on an empty edit is synchronous, unlike the apply() used by checkpoints.
            prefs.edit().commit();
        } else if (!"status".equals(method) && !"checkpoint".equals(method)) {
            throw new IllegalArgumentException("Unknown session operation: " + method);
        }

        Bundle response = new Bundle();
        response.putBoolean("full_access", full);
        response.putLong("remaining_ms", Math.max(0, TrialManager.DURATION_MS - used));
        return response;
    }

    /**
     * Only call() is served, so table-style access fails.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override public String getType(Uri uri) {
        return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
