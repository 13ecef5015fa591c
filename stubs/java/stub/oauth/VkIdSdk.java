package stub.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the VK ID SDK: its sign-in screen answers at once with a new silent token and its uuid. */
public final class VkIdSdk {
    public static final String TOKEN = "token";
    public static final String UUID = "uuid";

    private VkIdSdk() {
    }

    public static Intent loginIntent(Context context) {
        return new Intent(context, Login.class);
    }

    public static final class Login extends Activity {
        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra(TOKEN, "vk-" + java.util.UUID.randomUUID())
                    .putExtra(UUID, java.util.UUID.randomUUID().toString()));
            finish();
        }
    }
}
