/*
 * Tests that the splash screen opens the catalog only after its delay and opens nothing once
 * destroyed early, and that the library lists local games sorted by name with their sizes.
 */
package org.garranix.garranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.*;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashAndLibraryTest extends AppFixture {
    @Test public void splashOpensCatalogAfter1500msAndFinishes() {
        ActivityController<PspemuSplashActivity> splash = Robolectric.buildActivity(PspemuSplashActivity.class).setup();
        idleFor(1000);
        // At 1000 ms the delay has not yet elapsed.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // The clock now reaches 1500 ms, at which point the splash starts the catalog and
        // finishes.
        idleFor(500);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PspemuCatalogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test public void splashLeftEarlyOpensNothing() {
        ActivityController<PspemuSplashActivity> splash = Robolectric.buildActivity(PspemuSplashActivity.class).setup();
        // Destroying the splash before 1500 ms must cancel the pending start.
        splash.pause().stop().destroy();
        idleFor(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test public void libraryListsGamesByNameWithSizes() throws IOException {
        write(new File(games, "zeta.iso"), new byte[2 * 1048576]);
        write(new File(games, "Alpha.pbp"), new byte[1048576]);
        write(new File(games, "notes.txt"), new byte[10]);
        List<String> texts = texts(catalog());
        assertTrue(texts.toString(), texts.contains("Игр: 2"));
        assertTrue(texts.indexOf("Alpha") < texts.indexOf("zeta"));
        // 1048576 bytes are shown as "1.0 MB", directly after the name, which drops the extension.
        assertEquals("1.0 MB", texts.get(texts.indexOf("Alpha") + 1));
        assertEquals("2.0 MB", texts.get(texts.indexOf("zeta") + 1));
    }
}
