/*
 * Tests the library tab: search and favourite filters, the play flow with trial time charging and
 * expiry, choosing a document-tree folder and scanning it, deleting games with their covers, and
 * rejecting malformed CSO images. When a filter is active, the counter reads "Игр: shown из
 * total"; otherwise it is "Игр: total".
 */
package org.garranix.garranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.nio.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.documents.LocalDocumentsProvider;

public class LibraryJobsTest extends AppFixture {
    @Test public void searchAndFavouritesNarrowTheList() throws Exception {
        for (String name : new String[]{"Alpha.iso", "Beta.iso", "Gamma.iso"}) write(new File(games, name), new byte[10]);
        PspemuCatalogActivity a = catalog();
        EditText search = (EditText) find(root(a), "Поиск в библиотеке");
        // Among Alpha, Beta and Gamma only "Alpha" contains "ph", so one of three is shown.
        search.setText("ph");
        assertTrue(texts(a).contains("Игр: 1 из 3"));
        search.setText("");
        click(root(a), "Beta");
        // The game dialog stays open after toggling, and its label changes to the filled star.
        click(dialogView(), "☆  Добавить в избранное");
        assertNotNull(find(dialogView(), "★  В избранном"));
        click(root(a), "Избранное");
        assertTrue(texts(a).contains("Игр: 1 из 3"));
        // Favourite cards are titled with a "★ " prefix.
        click(root(a), "★ Beta");
        click(dialogView(), "★  В избранном");
        // Un-favouriting while the favourites filter is on empties the view, giving 0 of 3.
        assertTrue(texts(a).contains("Игр: 0 из 3"));
        click(root(a), "Все");
        assertTrue(texts(a).contains("Игр: 3"));
    }

    @Test public void playOpensGameChargedWhileResumedUntilTrialEnds() throws Exception {
        File alpha = new File(games, "Alpha.iso");
        write(alpha, new byte[10]);
        PspemuCatalogActivity a = catalog();
        click(root(a), "Alpha");
        click(dialogView(), "Сохранения");
        // Saves have no content before the first run, so a toast appears instead of a screen.
        assertEquals("Сохранения появятся после первого запуска игры", ShadowToast.getTextOfLatestToast());
        click(dialogView(), "ИГРАТЬ");
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(GarranixActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(alpha), play.getData());

        // Leaves 5 s of trial time before the game starts.
        TrialManager.addTime(app, TrialManager.DURATION_MS - 5_000);
        ActivityController<GarranixActivity> game = Robolectric.buildActivity(GarranixActivity.class, play).setup();
        idleFor(2_000);
        game.pause();
        long left = TrialManager.remainingMillis(app);
        // About 2 s of resumed play is charged, so about 3 s are left; the range allows for how
        // finely time is charged.
        assertTrue("left " + left, left > 2_000 && left <= 3_000);
        idleFor(10_000);
        // While the game is paused, 10 s of clock time charge nothing.
        assertEquals(left, TrialManager.remainingMillis(app));
        game.resume();
        idleFor(5_000);
        // 5 s of resumed play exceeds the roughly 3 s left, so the game closes itself and returns
        // to the catalog with trial_expired set.
        assertTrue(game.get().isFinishing());
        Intent back = shadowOf(game.get()).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("trial_expired", false));

        // A catalog opened from that intent shows the expiry dialog at once.
        PspemuCatalogActivity again = Robolectric.buildActivity(PspemuCatalogActivity.class, back).setup().get();
        idle();
        assertEquals("Пробная версия завершена", shadowOf(dialog()).getTitle());
        dialog().dismiss();
        click(root(again), "Alpha");
        click(dialogView(), "ИГРАТЬ");
        assertEquals("Пробная версия завершена", shadowOf(dialog()).getTitle());
        // Once the trial is over, Play shows the dialog again and starts no game.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test public void menuChoosesFolderScansItRefreshesAndDeletesThere() throws Exception {
        File picked = tmp.newFolder("picked");
        write(new File(picked, "Top.pbp"), new byte[10]);
        write(new File(picked, "sub/deep/Zed.iso"), new byte[10]);
        write(new File(picked, "notes.txt"), new byte[10]);
        // The stored folder URI cannot be opened, so the library shows the message asking the user
        // to pick the folder again.
        app.getSharedPreferences("pspemu_library", Context.MODE_PRIVATE).edit()
                .putString("tree_uri", "content://stub.gone/tree/r").commit();
        PspemuCatalogActivity a = catalog();
        assertTrue(texts(a).contains("Нет доступа к папке. Выберите её ещё раз."));

        click(root(a), "Меню");
        assertNotNull(find(dialogView(), "Пробная игра: осталось 10 мин."));
        click(dialogView(), "Выбрать папку с играми");
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, LocalDocumentsProvider.pick(picked));
        assertTrue(texts(a).toString(), texts(a).contains("Игр: 2"));
        assertTrue(texts(a).indexOf("Top") < texts(a).indexOf("Zed"));

        write(new File(picked, "sub/New.iso"), new byte[10]);
        click(root(a), "Меню");
        // Refreshing rescans the folder and finds sub/New.iso, giving 3.
        click(dialogView(), "Обновить библиотеку");
        assertTrue(texts(a).contains("Игр: 3"));

        click(root(a), "Меню");
        click(dialogView(), "Удалить игры");
        assertEquals("Режим удаления включён", ShadowToast.getTextOfLatestToast());
        // find is depth-first, so this hits the first card's delete button; with the cards ordered
        // New, Top, Zed, that is New, which is why sub/New.iso is the file that goes.
        click(root(a), "Удалить");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Игра удалена", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(picked, "sub/New.iso").exists());
        assertTrue(texts(a).contains("Игр: 2"));
    }

    @Test public void deletingLocalGameRemovesItsCover() throws Exception {
        write(new File(games, "Alpha.iso"), new byte[10]);
        write(new File(games, "Alpha.jpg"), jpeg());
        PspemuCatalogActivity a = catalog();
        click(root(a), "Меню");
        click(dialogView(), "Удалить игры");
        click(root(a), "Удалить");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Игра удалена", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(games, "Alpha.iso").exists());
        assertFalse(new File(games, "Alpha.jpg").exists());
        // Deleting the only game also removes its .jpg cover, and the empty folder shows the
        // no-games message.
        assertTrue(texts(a).contains("В папке нет ISO, CSO, CHD, PBP или ELF."));
    }

    /**
     * Only good.cso is accepted. good: 4096 / 2048 gives 2 blocks, the last index entry at byte 32
     * points to 136, past the index end at 36 and within the 200-byte file. smallblocks uses
     * 1024-byte blocks, giving 4 blocks, and its last entry 36 is below its index end at 44.
     * shortindex has 524288 blocks, whose index cannot fit in 200 bytes. pastend points to 201,
     * past the end of the 200-byte file.
     */
    @Test public void csoNeedsConsistentHeaderAndIndex() throws Exception {
        write(new File(games, "good.cso"), cso(4096, 2048, 36 + 100, 200));
        write(new File(games, "smallblocks.cso"), cso(4096, 1024, 36, 200));
        write(new File(games, "shortindex.cso"), cso(1 << 30, 2048, 36, 200));
        write(new File(games, "pastend.cso"), cso(4096, 2048, 201, 200));
        PspemuCatalogActivity a = catalog();
        assertTrue(texts(a).contains("Игр: 1"));
        assertTrue(texts(a).contains("good"));
    }

    /**
     * Builds a little-endian CSO image of the given total length: "CISO", header size 24, the
     * original size at offset 8 and the block size at offset 16. The only nonzero index entry is
     * the last one, at 24 + blocks × 4, which holds lastOffset; all earlier entries stay zero.
     */
    private static byte[] cso(long originalSize, int blockSize, int lastOffset, int length) {
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("CISO".getBytes()).putInt(24).putLong(originalSize).putInt(blockSize);
        long blocks = (originalSize + blockSize - 1) / blockSize;
        // If that entry would not fit in the buffer it is not written, leaving an image whose
        // index runs past its end.
        if (24 + blocks * 4 + 4 <= length) b.putInt((int) (24 + blocks * 4), lastOffset);
        return b.array();
    }
}
