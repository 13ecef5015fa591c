/*
 * Base class for the app's Robolectric tests; CoverDecoderShadow is installed for every subclass
 * test. Before each test it starts two local servers, a catalog host that serves files from a
 * temporary folder and a license server, and stores their URLs in the app's shared preferences.
 * After each test it closes both servers and sets the payment switch back to unpaid. Subclasses
 * drive activities through static helpers that find views by their text, click them and drain the
 * main looper so posted work runs before assertions. Results from background threads are awaited
 * with waitFor, which polls a condition and idles the looper between polls.
 */
package org.garranix.garranix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.catalog.CatalogHost;
import stub.license.LicenseServer;
import stub.payment.Payments;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoverDecoderShadow.class)
public abstract class AppFixture {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so files served in one
     * test never reach the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Context app;
    File games, served;
    CatalogHost host;
    LicenseServer license;

    @Before public void standIns() throws IOException {
        app = ApplicationProvider.getApplicationContext();
        // Default game folder under the app's external files dir; tests write files here so that
        // games show up as already installed.
        games = new File(app.getExternalFilesDir(null), "PSPGames");
        served = tmp.newFolder("host");
        host = new CatalogHost(served);
        license = new LicenseServer();
        // commit is synchronous, so both URLs are stored before any activity in the test body
        // reads them.
        app.getSharedPreferences("pspemu_library", Context.MODE_PRIVATE).edit()
                .putString("catalog_url", host.url()).putString("license_url", license.url()).commit();
    }

    @After public void close() {
        host.close();
        license.close();
        // The paid flag is static and outlives the test instance; without this reset, one paid
        // test would make later tests paid too.
        Payments.setPaid(false);
    }

    /**
     * setup runs the activity through create, start, resume and visible, so its views exist on
     * return.
     */
    static PspemuCatalogActivity catalog() { return Robolectric.buildActivity(PspemuCatalogActivity.class).setup().get(); }

    static View root(Activity a) { return a.getWindow().getDecorView(); }

    /**
     * The latest dialog shown, cast to AlertDialog; this is null if no dialog has been shown yet.
     */
    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    /**
     * which is a button constant such as AlertDialog.BUTTON_POSITIVE; the idle afterwards lets the
     * click's posted work run before the caller asserts.
     */
    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static View dialogView() { return dialog().getWindow().getDecorView(); }

    /**
     * Depth-first search that returns the first TextView whose text starts with the given string
     * or whose hint equals it exactly, or null if none matches. For example, "Скачать\n" matches a
     * card button reading "Скачать\n3 МБ" but not a tab labelled just "Скачать".
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().toString().startsWith(text) || t.getHint() != null && text.equals(t.getHint().toString())) return t;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /**
     * A blank 4×4 RGB JPEG; one test compares a served cover with the bytes of a fresh call, so
     * two calls must produce the same bytes.
     */
    static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * idle runs only the tasks already due, while idleFor also advances the fake clock by the
     * given milliseconds.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Polls every 20 ms for up to 20 s of wall time, idling the main looper on each round so
     * results posted from download or network threads get delivered.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            LockSupport.parkNanos(20_000_000);
            idle();
        }
    }

    static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
    }

    /**
     * The texts are collected depth-first, so a card's name is followed directly by its button or
     * size text; tests rely on this by reading the entry at indexOf(name) + 1.
     */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
