/*
 * Charges played time to the trial once a second while the game runs and ends the game when no
 * trial time remains. resume() and pause() must bracket each foreground period: resume starts
 * ticking from a fresh checkpoint, and pause charges the last part of an interval, stops ticking
 * and flushes the stored total.
 */
package org.garranix.garranix;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

final class PspemuTrialSession {
    private final GarranixActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            // Stops a tick that runs after pause() has cleared active.
            if (!active) return;
            accountTime();
            if (TrialManager.canStartGame(activity)) {
                handler.postDelayed(this, 1000);
                return;
            }
            // The trial is used up: the catalog is brought forward marked "trial_expired", and the
            // game activity is told to finish.
            active = false;
            Intent return_to_catalog = new Intent(activity, PspemuCatalogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("trial_expired", true);
            activity.startActivity(return_to_catalog);
            activity.processCommand("finish", "");
        }
    };
    /**
     * Time of the last charge; each tick charges only the span since it, so no interval is counted
     * twice.
     */
    private long checkpoint;
    private boolean active;

    PspemuTrialSession(GarranixActivity activity) {
        this.activity = activity;
    }

    void resume() {
        // A second resume() would post a second tick loop, and full-access users are never timed.
        if (active || TrialManager.hasFullAccess(activity)) return;
        active = true;
        checkpoint = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    void pause() {
        if (active) accountTime();
        active = false;
        handler.removeCallbacks(tick);
        TrialManager.flush(activity);
    }

    private void accountTime() {
        long now = SystemClock.elapsedRealtime();
        TrialManager.addTime(activity, now - checkpoint);
        checkpoint = now;
    }
}
