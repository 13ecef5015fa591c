package stub.engine;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Locale;

/**
 * Stand-in for the PSP engine (not rebuilt here): a plain view that names the loaded game and its
 * size, read through the game's uri.
 */
public final class PspEngineView extends TextView {
    public PspEngineView(Context context, Uri game, String restartParams) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.BLACK);
        long size = 0;
        try (InputStream in = context.getContentResolver().openInputStream(game)) {
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = in.read(buffer)) != -1; ) size += read;
        } catch (Exception e) { size = -1; }
        setText("Запущена игра: " + game.getLastPathSegment() + "\n"
                + (size < 0 ? "Файл не читается" : String.format(Locale.ROOT, "%.1f MB", size / 1048576.0))
                + (restartParams == null ? "" : "\n" + restartParams));
    }
}
