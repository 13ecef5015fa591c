package stub.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import java.util.UUID;

/**
 * Stand-in for the ESIA (Gosuslugi) sign-in page opened in the browser: it answers at once, as the
 * page does once the user agrees, by opening its redirect_uri with a new code and the given state.
 */
public final class EsiaPortal extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri page = getIntent().getData();
        Uri redirect = Uri.parse(page.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", "esia-" + UUID.randomUUID())
                .appendQueryParameter("state", page.getQueryParameter("state")).build();
        startActivity(new Intent(Intent.ACTION_VIEW, redirect)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
