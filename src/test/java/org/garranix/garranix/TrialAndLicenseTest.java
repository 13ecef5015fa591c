/*
 * Tests the trial clock, the session content provider, relaunching the game after its engine
 * binder dies, the game screen's commands, and the purchase dialog's flows against the local
 * payment and license servers. The session provider is reached through ContentResolver.call, with
 * the method string choosing the operation and the reply carrying remaining_ms or full_access.
 * Full access granted through EntitlementManager overrides an exhausted trial.
 */
package org.garranix.garranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import stub.payment.Payments;

public class TrialAndLicenseTest extends AppFixture {
    private Bundle session(String method, Bundle extras) {
        // PspemuSessionProvider.uri gives the provider's URI, and the method name picks the
        // operation: status, checkpoint, flush or restart.
        return app.getContentResolver().call(PspemuSessionProvider.uri(app), method, null, extras);
    }

    /**
     * Charges elapsedMs of play through the provider and returns the remaining trial time.
     */
    private long checkpoint(long elapsedMs) {
        Bundle extras = new Bundle();
        extras.putLong("elapsed_ms", elapsedMs);
        return session("checkpoint", extras).getLong("remaining_ms");
    }

    @Test public void trialManagerChargesUpToTenMinutesUnlessFullAccess() {
        // A negative charge is ignored, so the full DURATION_MS remains.
        TrialManager.addTime(app, -5_000);
        assertEquals(TrialManager.DURATION_MS, TrialManager.remainingMillis(app));
        TrialManager.addTime(app, 590_000);
        assertTrue(TrialManager.canStartGame(app));
        // 590 000 ms leave time to start a game; 30 000 ms more use up the rest, and the remaining
        // time stops at 0 instead of going negative.
        TrialManager.addTime(app, 30_000);
        assertEquals(0, TrialManager.remainingMillis(app));
        assertFalse(TrialManager.canStartGame(app));
        EntitlementManager.setFullAccess(app, true);
        assertTrue(TrialManager.hasFullAccess(app));
        assertTrue(TrialManager.canStartGame(app));
    }

    @Test public void providerCountsWithinTenMinutesAndRefusesUnknownOperations() {
        assertEquals(TrialManager.DURATION_MS, session("status", null).getLong("remaining_ms"));
        // As with TrialManager, a negative checkpoint charges nothing, and three full durations
        // clamp the remaining time to 0.
        assertEquals(TrialManager.DURATION_MS, checkpoint(-5_000));
        assertEquals(TrialManager.DURATION_MS - 30_000, checkpoint(30_000));
        assertEquals(0, checkpoint(3 * TrialManager.DURATION_MS));
        assertEquals(0, session("flush", null).getLong("remaining_ms"));
        // An unknown method is refused, and so is restart without its intent and engine extras.
        assertThrows(IllegalArgumentException.class, () -> session("reset", null));
        assertThrows(IllegalArgumentException.class, () -> session("restart", new Bundle()));
        EntitlementManager.setFullAccess(app, true);
        assertTrue(session("status", null).getBoolean("full_access"));
    }

    /**
     * An IBinder proxy whose methods return false or null, except linkToDeath. With dead set,
     * linkToDeath throws DeadObjectException as though the engine's process were already gone;
     * otherwise it stores the recipient so the test can fire the death itself.
     */
    private static IBinder engine(IBinder.DeathRecipient[] recipient, boolean dead) {
        return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class}, (p, m, args) -> {
            if (!m.getName().equals("linkToDeath")) return m.getReturnType() == boolean.class ? false : null;
            if (dead) throw new DeadObjectException();
            recipient[0] = (IBinder.DeathRecipient) args[0];
            return null;
        });
    }

    /**
     * Sends the game intent to relaunch, with its restart parameters, along with the old engine's
     * binder; the relaunch is posted, so the test idles afterwards.
     */
    private void restart(IBinder engine) {
        Bundle extras = new Bundle();
        extras.putParcelable("intent", new Intent().setData(Uri.parse("file:///games/Alpha.iso"))
                .putExtra("engine_restart_params", "slot=2"));
        extras.putBinder("engine", engine);
        session("restart", extras);
        idle();
    }

    @Test public void restartRelaunchesOnceTheOldEngineHasDied() {
        IBinder.DeathRecipient[] recipient = new IBinder.DeathRecipient[1];
        restart(engine(recipient, false));
        // While the old engine is alive, nothing is launched.
        assertNull(shadowOf((Application) app).getNextStartedActivity());
        // Simulating the engine's death triggers the relaunch with the original data and restart
        // parameters.
        recipient[0].binderDied();
        idle();
        Intent launch = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(GarranixActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("file:///games/Alpha.iso", launch.getDataString());
        assertEquals("slot=2", launch.getStringExtra("engine_restart_params"));

        // If the engine is already dead when the death link is made, the relaunch happens at once.
        restart(engine(recipient, true));
        assertEquals(GarranixActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void gameScreenRunsTheGameAndEndsOnCommands() throws Exception {
        File alpha = new File(games, "Alpha.iso");
        write(alpha, new byte[1048576]);
        Intent play = new Intent().setData(Uri.fromFile(alpha));
        GarranixActivity game = Robolectric.buildActivity(GarranixActivity.class, play).setup().get();
        // The game screen shows the file name and its size, here 1048576 bytes as "1.0 MB".
        assertTrue(texts(game).contains("Запущена игра: Alpha.iso\n1.0 MB"));
        game.processCommand("finish", "");
        assertTrue(game.isFinishing());

        GarranixActivity restarted = Robolectric.buildActivity(GarranixActivity.class, play).setup().get();
        // The restart command finishes the activity and kills the process, which ShadowProcess
        // records.
        restarted.processCommand("restart", "slot=1");
        assertTrue(restarted.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private PspemuCatalogActivity purchaseDialog() {
        PspemuCatalogActivity a = catalog();
        click(root(a), "Меню");
        click(dialogView(), "Полная версия · 99 ₽");
        return a;
    }

    /**
     * The negative button of the purchase dialog opens a list; its first item opens the key dialog
     * with the "Ключ" field.
     */
    private void keyDialog() {
        purchaseDialog();
        press(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(dialog()).clickOnItem(0);
    }

    /**
     * Toasts come from background replies, so the test waits for the total count before reading
     * the latest.
     */
    private void waitForToast(int count, String text) {
        waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each flow adds one toast. Payment is unpaid, so it fails. The neutral button asks the
     * license server, which refuses. An empty key is rejected before any request, so the request
     * count stays at 1. A typed key makes the second request, which the server also refuses,
     * leaving no full access.
     */
    @Test public void purchaseButtonsReachTheirFlowsAndServerRefusals() {
        purchaseDialog();
        press(AlertDialog.BUTTON_POSITIVE);
        waitForToast(1, "Оплата не завершена");
        purchaseDialog();
        press(AlertDialog.BUTTON_NEUTRAL);
        waitForToast(2, "Лицензия не подтверждена сервером");
        keyDialog();
        press(AlertDialog.BUTTON_POSITIVE);
        waitForToast(3, "Введите ключ");
        assertEquals(1, license.requests());
        keyDialog();
        ((EditText) find(dialogView(), "Ключ")).setText("ABCD-1234");
        press(AlertDialog.BUTTON_POSITIVE);
        waitForToast(4, "Лицензия не подтверждена сервером");
        assertEquals(2, license.requests());
        assertFalse(EntitlementManager.hasFullAccess(app));
    }

    @Test public void paidPurchaseStopsTheTrialClockUntilTheServerDisownsIt() throws Exception {
        // With payment set to paid, the purchase grants full access locally.
        Payments.setPaid(true);
        purchaseDialog();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Полная версия активирована", ShadowToast.getTextOfLatestToast());
        File alpha = new File(games, "Alpha.iso");
        write(alpha, new byte[10]);
        Robolectric.buildActivity(GarranixActivity.class, new Intent().setData(Uri.fromFile(alpha))).setup();
        idleFor(5_000);
        // With full access, 5 s of play charge no trial time.
        assertEquals(TrialManager.DURATION_MS, TrialManager.remainingMillis(app));

        catalog();
        // Opening the catalog checks the license with the server, which does not confirm it, so
        // full access is withdrawn in the background.
        waitFor(() -> !EntitlementManager.hasFullAccess(app));
    }
}
