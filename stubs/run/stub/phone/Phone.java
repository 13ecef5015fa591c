package stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stub.catalog.CatalogHost;
import stub.license.LicenseServer;

/**
 * Stand-in for the phone: under Robolectric, starts the manifest's launcher activity as Android
 * does, follows the activities it opens for a few seconds and prints the texts on the screen.
 * Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    @Test public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        try (LicenseServer license = new LicenseServer();
             CatalogHost catalog = new CatalogHost(Files.createTempDirectory("catalog").toFile())) {
            context.getSharedPreferences("pspemu_library", Context.MODE_PRIVATE).edit()
                    .putString("license_url", license.url()).putString("catalog_url", catalog.url()).commit();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Intent next = launcher.setClassName(context, info.activityInfo.name);
            Activity screen = null;
            while (next != null) {
                // Unlike Android, which pauses the current activity before the next one resumes,
                // here each earlier screen stays resumed. Each screen gets two seconds of
                // main-looper time before the next started activity, if there is one, is built.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("Экран: " + screen.getClass().getSimpleName());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                next = shadowOf(screen).getNextStartedActivity();
            }
            print(screen.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + " ");
        }
    }
}
