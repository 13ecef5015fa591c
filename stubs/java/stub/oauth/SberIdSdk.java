package stub.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import java.util.UUID;

/**
 * Stand-in for the Sber ID SDK: its sign-in screen answers at once, as Sber ID does once the user
 * agrees, with the redirect to the return address carrying a new code and the state it was given.
 */
public final class SberIdSdk {
    private SberIdSdk() {
    }

    public static Intent loginIntent(Context context, String clientId, String state, String returnUrl) {
        return new Intent(context, Login.class).putExtra("clientId", clientId).putExtra("state", state)
                .putExtra("returnUrl", returnUrl);
    }

    public static final class Login extends Activity {
        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Uri redirect = Uri.parse(getIntent().getStringExtra("returnUrl")).buildUpon()
                    .appendQueryParameter("code", "sber-" + UUID.randomUUID())
                    .appendQueryParameter("state", getIntent().getStringExtra("state")).build();
            setResult(RESULT_OK, new Intent().setData(redirect));
            finish();
        }
    }
}
