/*
 * Tests the catalog's download cards against the local CatalogHost. They cover listing served
 * files, launching installed games, downloading with progress into the default or a chosen folder,
 * and resuming a cut download. Each test writes files into the served folder, opens the catalog
 * tab and waits for the cards, because the list loads off the main thread. host.ranges records the
 * Range header of each game request, with a fresh download showing as an empty entry, and this
 * list is the main evidence of how downloads resume. The "\n" in "Скачать\n" tells a card's
 * download button apart from the tab label "Скачать".
 */
package org.garranix.garranix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.*;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.catalog.CatalogHost;
import stub.documents.LocalDocumentsProvider;

public class DownloadJobsTest extends AppFixture {
    /**
     * 300 000 bytes, filled from a fixed seed in downloads(), so the content is the same on every
     * run and a byte comparison catches any missing or repeated range.
     */
    private final byte[] game = new byte[300_000];

    private PspemuCatalogActivity downloads() throws Exception {
        new Random(7).nextBytes(game);
        write(new File(served, "Gamma.iso"), game);
        PspemuCatalogActivity a = catalog();
        click(root(a), "Скачать");
        // The cards arrive asynchronously, so the test waits until the served name appears.
        waitFor(() -> texts(a).contains("Gamma"));
        return a;
    }

    /**
     * The end label stands in for "job finished": for example, a card switching to "Запустить"
     * means the download completed.
     */
    private static void clickAndWait(Activity a, String label, String end) {
        click(root(a), label);
        waitFor(() -> find(root(a), end) != null);
    }

    @Test public void catalogShowsCardsLaunchesInstalledAndReloadsFromSetting() throws Exception {
        // 3 × 1048576 bytes is shown as "3 МБ" on Alpha's button. Beta exists both on the host and
        // locally, so its card offers launching instead of downloading.
        write(new File(served, "Alpha.iso"), new byte[3 * 1048576]);
        write(new File(served, "Beta.iso"), new byte[10]);
        write(new File(games, "Beta.iso"), new byte[10]);
        PspemuCatalogActivity a = catalog();
        click(root(a), "Скачать");
        waitFor(() -> texts(a).contains("Alpha"));
        TextView load = find(root(a), "Загрузить каталог");
        // The reload button must hold focus from the start, so a gamepad press can reload without
        // any navigation.
        assertTrue(load.isFocused());
        List<String> texts = texts(a);
        assertEquals("Скачать\n3 МБ", texts.get(texts.indexOf("Alpha") + 1));
        assertEquals("Запустить", texts.get(texts.indexOf("Beta") + 1));
        click(root(a), "Запустить");
        // The launch intent's data is the file URI of the local copy, not the served one.
        assertEquals(Uri.fromFile(new File(games, "Beta.iso")), shadowOf(a).getNextStartedActivity().getData());

        File other = tmp.newFolder("other");
        write(new File(other, "Delta.iso"), new byte[10]);
        try (CatalogHost moved = new CatalogHost(other)) {
            a.getSharedPreferences("pspemu_library", Context.MODE_PRIVATE).edit().putString("catalog_url", moved.url()).commit();
            shadowOf(a).setCurrentFocus(load); // Robolectric does not track it
            // BUTTON_A on the focused load button reloads from the catalog_url in effect at the
            // time of the press, so the moved host's Delta appears.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
            waitFor(() -> texts(a).contains("Delta"));
        }
        // The moved host is closed by now, so the same URL no longer answers, and the reload ends
        // in the error line that is matched by its prefix.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        waitFor(() -> find(root(a), "Не удалось загрузить каталог: ") != null);
    }

    @Test public void downloadShowsPercentSavesCoverAndJoinsLibrary() throws Exception {
        write(new File(served, "Gamma.jpg"), jpeg());
        PspemuCatalogActivity a = downloads();
        List<String> seen = new ArrayList<>();
        // The watcher is attached before the click and records every text the button takes, so the
        // test can check that progress reached "100%" even though the text ends as "Запустить".
        find(root(a), "Скачать\n").addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { seen.add(s.toString()); }
        });
        clickAndWait(a, "Скачать\n", "Запустить");
        assertTrue(seen.toString(), seen.contains("100%"));
        assertArrayEquals(game, Files.readAllBytes(new File(games, "Gamma.iso").toPath()));
        assertArrayEquals(jpeg(), Files.readAllBytes(new File(games, "Gamma.jpg").toPath()));
        // The download goes to a .part file that must be gone once the final file is in place.
        assertFalse(new File(games, "Gamma.iso.part").exists());
        // A clean download makes exactly one game request, with no Range header.
        assertEquals(List.of(""), host.ranges);
        click(root(a), "Библиотека");
        assertTrue(texts(a).contains("Игр: 1"));
    }

    @Test public void cutDownloadIntoChosenFolderResumesWithRange() throws Exception {
        File picked = tmp.newFolder("picked");
        PspemuCatalogActivity a = catalog();
        click(root(a), "Меню");
        click(dialogView(), "Место хранения");
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The picked folder becomes the storage location, so the download below lands in picked
        // and not in games.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, LocalDocumentsProvider.pick(picked));
        // The host drops the connection after about 100 000 bytes; kept is only bounded below,
        // because buffering can leave the .part file at a different length.
        host.cutAfter = 100_000;
        a = downloads();
        clickAndWait(a, "Скачать\n", "Продолжить загрузку");
        long kept = new File(picked, "Gamma.iso.part").length();
        assertTrue(kept > 0 && kept < game.length);

        host.cutAfter = 0;
        clickAndWait(a, "Продолжить загрузку", "Запустить");
        // The resume asks for the bytes after the kept part; with kept = 100000, for example, the
        // second entry is "bytes=100000-".
        assertEquals(List.of("", "bytes=" + kept + "-"), host.ranges);
        assertArrayEquals(game, Files.readAllBytes(new File(picked, "Gamma.iso").toPath()));
        assertFalse(new File(picked, "Gamma.iso.part").exists());
        click(root(a), "Библиотека");
        assertTrue(texts(a).contains("Игр: 1"));
    }

    @Test public void ignoredRangeStartsOver() throws Exception {
        // A leftover 50 000-byte part makes the first request ask for "bytes=50000-". The host
        // answers with the full body instead, so the app must discard the part and download again
        // from the start without a Range, and the result must still match byte for byte.
        write(new File(games, "Gamma.iso.part"), new byte[50_000]);
        host.ignoreRanges = true;
        PspemuCatalogActivity a = downloads();
        clickAndWait(a, "Скачать\n", "Запустить");
        assertEquals(List.of("bytes=50000-", ""), host.ranges);
        assertArrayEquals(game, Files.readAllBytes(new File(games, "Gamma.iso").toPath()));
    }
}
