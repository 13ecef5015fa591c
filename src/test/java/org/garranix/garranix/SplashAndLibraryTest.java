package org.garranix.garranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import java.io.*;
import java.nio.*;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashAndLibraryTest extends AppFixture {
    @Test public void splashOpensCatalogAfter1500msAndFinishes() {
        ActivityController<PspemuSplashActivity> splash = Robolectric.buildActivity(PspemuSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PspemuCatalogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test public void splashLeftEarlyOpensNothing() {
        ActivityController<PspemuSplashActivity> splash = Robolectric.buildActivity(PspemuSplashActivity.class).setup();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test public void libraryListsGamesByNameWithSizesAndSkipsBrokenCso() throws IOException {
        PspemuCatalogActivity first = Robolectric.buildActivity(PspemuCatalogActivity.class).setup().get();
        File dir = new File(first.getExternalFilesDir(null), "PSPGames");
        write(new File(dir, "zeta.iso"), new byte[2 * 1048576]);
        write(new File(dir, "Alpha.pbp"), new byte[1048576]);
        write(new File(dir, "notes.txt"), new byte[10]);
        byte[] broken = new byte[64];
        ByteBuffer.wrap(broken).order(ByteOrder.LITTLE_ENDIAN).put("CISO".getBytes()).putInt(0).putLong(0);
        write(new File(dir, "broken.cso"), broken);
        List<String> texts = texts(Robolectric.buildActivity(PspemuCatalogActivity.class).setup().get());
        assertTrue(texts.toString(), texts.contains("Игр: 2"));
        assertTrue(texts.indexOf("Alpha") < texts.indexOf("zeta"));
        assertEquals("1.0 MB", texts.get(texts.indexOf("Alpha") + 1));
        assertEquals("2.0 MB", texts.get(texts.indexOf("zeta") + 1));
    }

    @Test public void emptyFolderSaysSo() {
        List<String> texts = texts(Robolectric.buildActivity(PspemuCatalogActivity.class).setup().get());
        assertTrue(texts.contains("В папке нет ISO, CSO, CHD, PBP или ELF."));
    }

    static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    static List<String> texts(android.app.Activity activity) {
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
