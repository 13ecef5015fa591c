/*
 * Shows a library of game image files (.iso, .cso, .chd, .pbp, .elf) and a download catalog in one
 * activity, with every view built in code. The library tab lists files from either a user-picked
 * document tree or the app's own games directory, filters them by search text and by favorites
 * kept in shared preferences, and opens them through launch after a trial check. The download tab
 * fetches a JSON array over HTTP and builds one card per entry. Downloads go into a ".part" file
 * that is resumed with a Range request and renamed once complete. Network and file copying run on
 * one single-thread executor, and every view change is posted back to the UI thread.
 */
package org.garranix.garranix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PspemuCatalogActivity extends AppCompatActivity {
    /**
     * One private preferences file holds both folder URIs, the catalog address and the per-game
     * favorite flags stored under "fav_" plus the file name.
     */
    private static final String PREFS = "pspemu_library";
    private static final String TREE_URI = "tree_uri";
    /**
     * Nothing in this class writes this key, so the catalog request uses the default address
     * unless another component stored one.
     */
    private static final String CATALOG_URL = "catalog_url";
    private static final String DEFAULT_CATALOG_URL = "https://s3.regru.cloud/nova-psp/index.json";
    /**
     * Downloads prefer STORAGE_URI and fall back to TREE_URI, while loadSavedLibrary prefers
     * TREE_URI and falls back to STORAGE_URI.
     */
    private static final String STORAGE_URI = "storage_uri";
    /**
     * The two request codes let onActivityResult tell the read-only library picker apart from the
     * writable storage picker.
     */
    private static final int PICK_LIBRARY = 801;
    private static final int PICK_STORAGE = 802;
    /**
     * scan checks this cap only before it lists each folder, so one large folder can push the
     * count past it.
     */
    private static final int MAX_FILES = 2000;
    /**
     * Rebuilt by scanLocal and scan, read by render and findInstalledGame, and shrunk by
     * confirmDelete; every path that touches it runs on the UI thread.
     */
    private final List<Game> games = new ArrayList<>();
    /**
     * A single thread runs catalog fetches, cover fetches and downloads in submission order, so a
     * running download delays cover images and catalog reloads until it finishes.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private EditText search;
    private TextView status;
    private GridLayout gameList;
    private LinearLayout content;
    private TextView librarySubtitle;
    /**
     * Toggled from the library menu; it changes both the card contents and the card height in
     * cardLayout.
     */
    private boolean deleteMode;
    /**
     * Set by showDownloads and cleared by showLibrary so that the gamepad handling in
     * dispatchKeyEvent applies only on the catalog tab.
     */
    private boolean downloadTabActive;
    private boolean favoritesOnly;

    /**
     * buildUi must run before showTrialExpiredIfRequested, because that method posts to content,
     * which is null until buildUi creates it.
     */
    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        appGamesDirectory();
        buildUi();
        loadSavedLibrary();
        YooKassaLicenseFlow.validateSaved(this);
        showTrialExpiredIfRequested(getIntent());
    }

    /**
     * setIntent makes later getIntent calls return the new intent, and the trial flag is checked
     * again for intents delivered to a running instance.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTrialExpiredIfRequested(intent);
    }

    @Override protected void onDestroy() {
        io.shutdown();
        super.onDestroy();
    }

    /**
     * The extra is removed so that checking the same intent again does not reopen the dialog; post
     * delays the dialog until the freshly built views have been processed.
     */
    private void showTrialExpiredIfRequested(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("trial_expired", false)) return;
        intent.removeExtra("trial_expired");
        content.post(() -> showPurchaseOptions(true));
    }

    /**
     * With full access only a toast appears; otherwise the dialog offers buy, restore, or a second
     * list in which index 0 activates a key and index 1 just closes.
     */
    private void showPurchaseOptions(boolean trialExpired) {
        if (EntitlementManager.hasFullAccess(this)) {
            Toast.makeText(this, "Полная версия активирована", Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(trialExpired ? "Пробная версия завершена" : "Полная версия PSP Nova")
                .setMessage(trialExpired
                        ? "Вы использовали 10 минут пробной игры. Полная версия снимает ограничение по времени."
                        : "10 минут пробной игры. Полная версия за 99 ₽ привязывается к этому устройству.")
                .setPositiveButton("Купить за 99 ₽", (d, w) -> YooKassaLicenseFlow.startMobileSdkIfSupported(this))
                .setNeutralButton("Восстановить покупку", (d, w) -> YooKassaLicenseFlow.restore(this, purchaseCallback()))
                .setNegativeButton("Другие действия", (d, w) ->
                        new AlertDialog.Builder(this)
                                .setItems(new String[]{"Активировать ключ", "Закрыть"}, (dialog, which) -> {
                                    if (which == 0) YooKassaLicenseFlow.activate(this, purchaseCallback());
                                }).show())
                .show();
    }

    /**
     * Both branches only show a toast; the menu button text is refreshed because showLibraryMenu
     * re-reads hasFullAccess each time it opens.
     */
    private YooKassaLicenseFlow.Callback purchaseCallback() {
        return new YooKassaLicenseFlow.Callback() {
            @Override public void success() {
                Toast.makeText(PspemuCatalogActivity.this, "Полная версия активирована", Toast.LENGTH_LONG).show();
            }

            @Override public void failure(String message) {
                Toast.makeText(PspemuCatalogActivity.this, message, Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Uses the app-specific external files folder when it exists or can be created, and otherwise
     * falls back to a folder of the same name in internal storage.
     */
    private File appGamesDirectory() {
        File external = getExternalFilesDir(null);
        File dir = external == null ? null : new File(external, "PSPGames");
        if (dir != null && (dir.exists() || dir.mkdirs())) return dir;
        dir = new File(getFilesDir(), "PSPGames");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * The tab row sits above content, a single weighted container that showLibrary and
     * showDownloads empty and refill on every tab switch.
     */
    private void buildUi() {
        int p = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(p, p, p, p);
        root.setBackgroundColor(Color.rgb(16, 21, 31));

        LinearLayout tabs = new LinearLayout(this);
        Button library = new Button(this); library.setText("Библиотека");
        Button download = new Button(this); download.setText("Скачать");
        styleAccent(library, false); styleAccent(download, false);
        tabs.addView(library, new LinearLayout.LayoutParams(0, dp(48), 1));
        tabs.addView(download, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(tabs);

        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));

        library.setOnClickListener(v -> showLibrary());
        download.setOnClickListener(v -> showDownloads());
        // The library views are built while the root is still detached; setContentView attaches
        // the whole tree afterwards.
        showLibrary();
        setContentView(root);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of a gamepad A or 1 press counts, so holding the button does
        // not repeat clicks.
        if (downloadTabActive && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
                && (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_1)) {
            View focused = getCurrentFocus();
            // The press is consumed only when the focused view can act on it; otherwise normal
            // dispatch continues.
            if (focused != null && focused.isClickable() && focused.getVisibility() == View.VISIBLE) {
                focused.performClick();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every call builds new search, status, grid and subtitle views, replaces the fields with
     * them, and rescans through loadSavedLibrary.
     */
    private void showLibrary() {
        downloadTabActive = false;
        content.removeAllViews();
        librarySubtitle = text("Установленные игры · " + games.size(), 15, Color.rgb(160, 180, 210));
        content.addView(librarySubtitle);
        LinearLayout bar = new LinearLayout(this); bar.setGravity(Gravity.CENTER_VERTICAL);
        Button menu = new Button(this); menu.setText("Меню");
        styleAccent(menu, false);
        menu.setOnClickListener(v -> showLibraryMenu(menu));
        bar.addView(menu, new LinearLayout.LayoutParams(dp(110), dp(48)));
        Button all = new Button(this); all.setText("Все");
        styleAccent(all, false);
        all.setOnClickListener(v -> { favoritesOnly = false; render(); });
        bar.addView(all, new LinearLayout.LayoutParams(dp(90), dp(48)));
        Button fav = new Button(this); fav.setText("Избранное");
        styleAccent(fav, false);
        fav.setOnClickListener(v -> { favoritesOnly = true; render(); });
        bar.addView(fav, new LinearLayout.LayoutParams(dp(125), dp(48)));
        content.addView(bar);
        search = new EditText(this);
        search.setSingleLine(true);
        search.setHint("Поиск в библиотеке");
        search.setTextColor(Color.WHITE);
        search.setHintTextColor(Color.rgb(135, 150, 175));
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            // Each text change re-filters the in-memory games list; the folder is not scanned
            // again.
            public void onTextChanged(CharSequence s, int a, int b, int c) { render(); }
            public void afterTextChanged(Editable s) {}
        });
        content.addView(search, new LinearLayout.LayoutParams(-1, dp(54)));
        // render overwrites this hint as soon as loadSavedLibrary fills the grid.
        status = text("Выберите папку, содержащую ваши игры PSP.", 14, Color.rgb(160, 180, 210));
        content.addView(status);

        ScrollView scroll = new ScrollView(this);
        gameList = new GridLayout(this);
        gameList.setColumnCount(columnCount());
        gameList.setUseDefaultMargins(false);
        scroll.addView(gameList);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        // Restyles every Button under content, including ones already styled above, so that all of
        // them share the same focus colors.
        applyFocusStyle(content);
        loadSavedLibrary();
    }

    /**
     * Menu items map by index: 0 picks the library folder, 1 picks storage, 2 rescans, and 3
     * toggles delete mode.
     */
    private void showLibraryMenu(View anchor) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(12), dp(12), dp(12), dp(12));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(box);
        AlertDialog d = new AlertDialog.Builder(this).setView(scroll).create();
        String[] labels = {"Выбрать папку с играми", "Место хранения", "Обновить библиотеку", "Удалить игры"};
        for (int i = 0; i < labels.length; i++) {
            Button b = new Button(this); b.setText(labels[i]); styleAccent(b, false); box.addView(b);
            // The loop index is copied into an effectively final local so that the lambda can
            // capture it.
            int item = i;
            b.setOnClickListener(v -> {
                d.dismiss();
                if (item == 0) chooseFolder();
                else if (item == 1) chooseStorage();
                else if (item == 2) loadSavedLibrary();
                else {
                    // Only a re-render is needed, because card() reads deleteMode while it builds
                    // each card.
                    deleteMode = !deleteMode;
                    render();
                    Toast.makeText(this, deleteMode ? "Режим удаления включён" : "Режим удаления выключен", Toast.LENGTH_SHORT).show();
                }
            });
        }
        Button full = new Button(this);
        styleAccent(full, false);
        full.setText(EntitlementManager.hasFullAccess(this) ? "Полная версия активна" : "Полная версия · 99 ₽");
        full.setOnClickListener(v -> { d.dismiss(); showPurchaseOptions(false); });
        box.addView(full);
        if (!EntitlementManager.hasFullAccess(this)) {
            // Adding 59,999 before dividing rounds up to whole minutes: 61,000 ms gives 2 minutes,
            // 60,000 ms gives 1, and 0 gives 0.
            long remaining = (TrialManager.remainingMillis(this) + 59_999L) / 60_000L;
            TextView trial = text("Пробная игра: осталось " + remaining + " мин.", 14, Color.LTGRAY);
            box.addView(trial);
        }
        d.show();
    }

    /**
     * Fetches the catalog as soon as the tab opens; the button repeats the same request with the
     * address read from preferences.
     */
    private void showDownloads() {
        downloadTabActive = true;
        content.removeAllViews();
        content.addView(text("Каталог игр", 20, Color.WHITE));
        TextView link = text("Связь с каталогом установлена", 16, Color.rgb(130, 220, 150));
        content.addView(link, new LinearLayout.LayoutParams(-1, dp(54)));
        Button load = new Button(this); load.setText("Загрузить каталог"); content.addView(load);
        LinearLayout list = new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this); scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        load.setOnClickListener(v -> loadCatalog(getSharedPreferences(PREFS, MODE_PRIVATE).getString(CATALOG_URL, DEFAULT_CATALOG_URL), list));
        String savedCatalog = getSharedPreferences(PREFS, MODE_PRIVATE)
                .getString(CATALOG_URL, DEFAULT_CATALOG_URL);
        loadCatalog(savedCatalog, list);
        applyFocusStyle(content);
        load.setFocusable(true);
        load.setFocusableInTouchMode(true);
        // Focusing the button gives dispatchKeyEvent a clickable target straight away on a
        // gamepad.
        load.requestFocus();
    }

    /**
     * Wrapping the work in runOnUiThread lets callers on any thread clear the list and show the
     * loading line before the fetch is queued.
     */
    private void loadCatalog(String url, LinearLayout list) {
        runOnUiThread(() -> {
            list.removeAllViews();
            list.addView(text("Загрузка каталога…", 14, Color.LTGRAY));
            loadCatalogInBackground(url, list);
        });
    }

    /**
     * Buffers the whole response as UTF-8 text and parses it as a top-level JSON array; any
     * failure, including an HTTP error surfacing as an exception from getInputStream, replaces the
     * list with one error line.
     */
    private void loadCatalogInBackground(String url, LinearLayout list) {
        io.execute(() -> {
            try {
                HttpURLConnection c = openS3Connection(url, 15_000, 30_000);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream stream = c.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = stream.read(buffer)) != -1) out.write(buffer, 0, read);
                }
                JSONArray games = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
                // This local games is the parsed catalog array, not the library field; an entry
                // that is not an object is skipped without a message.
                runOnUiThread(() -> { list.removeAllViews(); for (int i = 0; i < games.length(); i++) try { addRemoteCard(games.getJSONObject(i), list); } catch (Exception ignored) {} });
            } catch (Exception e) {
                runOnUiThread(() -> { list.removeAllViews(); list.addView(text("Не удалось загрузить каталог: " + e.getMessage(), 14, Color.rgb(255, 150, 150))); });
            }
        });
    }

    private HttpURLConnection openS3Connection(String url, int connectTimeout, int readTimeout) throws IOException {
        return openHttpConnection(url, connectTimeout, readTimeout);
    }

    /**
     * Calling getResponseCode sends the request here, so connect and read timeouts apply before
     * the caller reads the body.
     */
    private HttpURLConnection openHttpConnection(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(connectTimeout);
        c.setReadTimeout(readTimeout);
        c.getResponseCode();
        return c;
    }

    /**
     * Used for cover images; the caller closes the returned stream.
     */
    private InputStream openS3Stream(String url) throws IOException {
        return openS3Connection(url, 15_000, 30_000).getInputStream();
    }

    private HttpURLConnection openS3DownloadConnection(String url, long existingBytes) throws IOException {
        return openDownloadHttpConnection(url, existingBytes);
    }

    /**
     * The read timeout is 60 s instead of the catalog's 30 s. With 1,000 bytes already on disk the
     * header becomes "bytes=1000-"; a server that ignores it replies 200, which downloadGame
     * handles.
     */
    private HttpURLConnection openDownloadHttpConnection(String url, long existingBytes) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(15_000);
        c.setReadTimeout(60_000);
        if (existingBytes > 0) c.setRequestProperty("Range", "bytes=" + existingBytes + "-");
        c.getResponseCode();
        return c;
    }

    /**
     * The card shows a placeholder icon until the cover arrives. Whether the game counts as
     * installed is decided once, when the card is built, and fixes what the button does.
     */
    private void addRemoteCard(JSONObject item, LinearLayout list) throws Exception {
        LinearLayout card = new LinearLayout(this);
        card.setPadding(dp(10), dp(8), dp(10), dp(8));
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setBackground(round(Color.rgb(28, 36, 51), 14));
        ImageView thumb = new ImageView(this);
        thumb.setImageResource(android.R.drawable.ic_menu_gallery);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(thumb, new LinearLayout.LayoutParams(dp(56), dp(64)));
        TextView title = text(item.optString("name", "Игра"), 17, Color.WHITE);
        title.setPadding(dp(12), 0, dp(8), 0);
        card.addView(title, new LinearLayout.LayoutParams(0, dp(64), 1));
        // Matching uses the decoded last path segment of the "file" URL against library file
        // names; see findInstalledGame.
        Game installed = findInstalledGame(item.optString("file", ""));
        Button action = new Button(this);
        action.setText(installed == null ? remoteDownloadLabel(item) : "Запустить");
        styleAccent(action, false);
        action.setGravity(Gravity.CENTER);
        action.setFocusable(true);
        action.setFocusableInTouchMode(false);
        card.addView(action, new LinearLayout.LayoutParams(dp(130), dp(58)));
        action.setOnClickListener(v -> {
            if (installed != null) launch(installed);
            else downloadGame(item, action);
        });
        list.addView(card, new LinearLayout.LayoutParams(-1, dp(82)));
        String cover = item.optString("cover", "");
        // The cover fetch is queued on the single io thread; if decoding returns null or any step
        // throws, the placeholder stays.
        if (!cover.isEmpty()) io.execute(() -> {
            try (InputStream stream = openS3Stream(cover)) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                runOnUiThread(() -> { if (bitmap != null) thumb.setImageBitmap(bitmap); });
            } catch (Exception ignored) {}
        });
    }

    /**
     * A missing, zero or negative sizeBytes gives the plain label; otherwise the size goes on a
     * second line at 64% text size, with the span starting just after the newline.
     */
    private CharSequence remoteDownloadLabel(JSONObject item) {
        long size = item.optLong("sizeBytes", -1);
        if (size <= 0) return "Скачать";
        String text = "Скачать\n" + formatCatalogSize(size);
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new RelativeSizeSpan(0.64f), "Скачать".length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * Uses binary units: 1,610,612,736 bytes gives "1.50 ГБ", and 734,003,200 bytes gives "700
     * МБ".
     */
    private static String formatCatalogSize(long bytes) {
        if (bytes >= 1024L * 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.2f ГБ", bytes / (1024.0 * 1024.0 * 1024.0));
        }
        return String.format(Locale.ROOT, "%.0f МБ", bytes / (1024.0 * 1024.0));
    }

    /**
     * ".../My%20Game.iso" decodes to "My Game.iso" and matches a library entry named "my game.iso"
     * because the comparison ignores case; a URL with no slash is used whole, and any exception
     * yields null.
     */
    private Game findInstalledGame(String remoteFileUrl) {
        try {
            String fileName = URLDecoder.decode(remoteFileUrl.substring(remoteFileUrl.lastIndexOf('/') + 1), "UTF-8");
            for (Game game : games) if (game.name.equalsIgnoreCase(fileName)) return game;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Runs entirely on the io thread. It resolves a target (a document tree or the app folder),
     * resumes or restarts a ".part" file, streams the body with progress updates, checks the byte
     * count, swaps the file into its final name and reloads the library.
     */
    private void downloadGame(JSONObject item, Button button) {
        button.setEnabled(false);
        button.setText("Загрузка…");
        io.execute(() -> {
            try {
                String name = item.optString("name", "game");
                String remoteUrl = item.getString("file");
                String fileName = URLDecoder.decode(remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1), "UTF-8");
                // The storage folder wins over the library folder; with neither set, the file goes
                // to appGamesDirectory.
                String storage = getSharedPreferences(PREFS, MODE_PRIVATE).getString(STORAGE_URI, getSharedPreferences(PREFS, MODE_PRIVATE).getString(TREE_URI, null));
                DocumentFile treeTarget = null, target = null, existing = null;
                File directTarget = null, directTemp = null;
                long temporaryBytes = 0;
                if (storage != null) {
                    DocumentFile tree = DocumentFile.fromTreeUri(this, Uri.parse(storage));
                    if (tree == null || !tree.canWrite()) throw new IllegalStateException("Нет доступа к папке загрузок");
                    // An existing ".part" is reused so that its length becomes the resume offset;
                    // the finished file of the same name is remembered so it can be replaced
                    // later.
                    target = tree.findFile(fileName + ".part");
                    if (target == null) target = tree.createFile("application/octet-stream", fileName + ".part");
                    if (target == null) throw new IllegalStateException("Не удалось создать временный файл");
                    temporaryBytes = Math.max(0, target.length());
                    treeTarget = tree;
                    existing = tree.findFile(fileName);
                } else {
                    File directory = appGamesDirectory();
                    directTarget = new File(directory, fileName);
                    directTemp = new File(directory, fileName + ".part");
                    // Only a regular ".part" file counts toward resuming; a missing one starts
                    // from 0.
                    temporaryBytes = directTemp.isFile() ? directTemp.length() : 0;
                }

                HttpURLConnection connection = openS3DownloadConnection(remoteUrl, temporaryBytes);
                int responseCode = connection.getResponseCode();
                // A resume request answered with anything but 206 means the server ignored the
                // range, so the partial file is discarded and the request is repeated from byte 0
                // to avoid appending a full body to old bytes.
                if (temporaryBytes > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    connection.disconnect();
                    if (target != null) {
                        if (!target.delete()) throw new IOException("Не удалось сбросить временный файл");
                        target = treeTarget.createFile("application/octet-stream", fileName + ".part");
                        if (target == null) throw new IOException("Не удалось создать временный файл");
                    } else if (directTemp.exists() && !directTemp.delete()) {
                        throw new IOException("Не удалось сбросить временный файл");
                    }
                    temporaryBytes = 0;
                    connection = openS3DownloadConnection(remoteUrl, 0);
                    responseCode = connection.getResponseCode();
                }
                if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) throw new IllegalStateException("Сервер вернул HTTP " + responseCode);

                // Without a length the finished size cannot be checked. Resuming 1,000 bytes with
                // 9,000 remaining gives total 10,000, and done starts at 1,000.
                long remaining = connection.getContentLengthLong();
                if (remaining < 0) throw new IOException("Сервер не сообщил размер файла");
                long total = temporaryBytes + remaining;
                long done = temporaryBytes;

                // Resumed downloads append: "wa" for the content resolver and the append flag for
                // FileOutputStream; a fresh download truncates.
                OutputStream output = target != null
                        ? getContentResolver().openOutputStream(target.getUri(), temporaryBytes > 0 ? "wa" : "w")
                        : new FileOutputStream(directTemp, temporaryBytes > 0);
                try (InputStream input = connection.getInputStream(); output) {
                    byte[] buffer = new byte[128 * 1024];
                    int read;
                    int lastProgress = -1;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        done += read;
                        // With total 10,000 and done 2,500, pct is 25; the UI is updated only when
                        // the whole percent changes, so there are at most about a hundred posts.
                        int pct = (int) (100L * done / total);
                        if (pct != lastProgress) {
                            lastProgress = pct;
                            runOnUiThread(() -> {
                                button.setText(pct + "%");
                                setDownloadProgress(button, pct);
                            });
                        }
                    }
                }
                // A stream that ends early leaves done below total; the exception keeps the
                // ".part" file so a later click resumes from it.
                if (done != total) throw new IOException("Загрузка прервана: получено " + done + " из " + total + " байт");
                Uri actual;
                if (target != null) {
                    // The older file is deleted before the rename because a name already present
                    // in the folder would block it.
                    if (existing != null && !existing.delete()) throw new IOException("Не удалось заменить старый файл игры");
                    if (!target.renameTo(fileName)) throw new IOException("Не удалось завершить загрузку");
                    // After the rename the document is looked up again by name to get the URI that
                    // is stored in Game.
                    DocumentFile finished = treeTarget.findFile(fileName);
                    if (finished == null) throw new IOException("Файл игры не найден после загрузки");
                    actual = finished.getUri();
                } else {
                    if (directTarget.exists() && !directTarget.delete()) {
                        throw new IOException("Не удалось заменить старый файл игры");
                    }
                    if (!directTemp.renameTo(directTarget)) throw new IOException("Не удалось завершить загрузку");
                    actual = Uri.fromFile(directTarget);
                }
                String coverUrl = item.optString("cover", "");
                // Covers are saved only for downloads into the app folder, next to the game with
                // its extension swapped, so "Game.cso" gets "Game.jpg"; card() looks for exactly
                // that name.
                if (!coverUrl.isEmpty() && directTarget != null) {
                    String coverName = fileName.replaceAll("\\.(?i)cso|\\.(?i)iso|\\.(?i)chd|\\.(?i)pbp|\\.(?i)elf", ".jpg");
                    File coverFile = new File(directTarget.getParentFile(), coverName);
                    try (InputStream cover = openS3Stream(coverUrl); FileOutputStream coverOutput = new FileOutputStream(coverFile)) {
                        byte[] buffer = new byte[8192]; int read;
                        while ((read = cover.read(buffer)) != -1) coverOutput.write(buffer, 0, read);
                    }
                }
                // The Game built here lets the same button launch at once, while loadSavedLibrary
                // refreshes the grid separately.
                Game installed = new Game(actual, fileName, done);
                runOnUiThread(() -> {
                    button.setText("Запустить");
                    styleAccent(button, false);
                    button.setEnabled(true);
                    button.setOnClickListener(v -> launch(installed));
                    loadSavedLibrary();
                    Toast.makeText(this, name + " добавлена в библиотеку", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                // The button keeps its downloadGame listener, so pressing "continue" runs this
                // method again and resumes from the ".part" file's current length.
                runOnUiThread(() -> {
                    button.setEnabled(true);
                    button.setText("Продолжить загрузку");
                    Toast.makeText(this, "Загрузка остановлена. Можно продолжить: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void chooseFolder() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The library picker asks only for read access; the persistable flag allows
        // onActivityResult to keep the grant across restarts.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(i, PICK_LIBRARY);
    }

    private void chooseStorage() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(i, PICK_STORAGE);
    }

    /**
     * Only the read and write bits the picker actually granted are passed on, because
     * takePersistableUriPermission accepts only flags that were granted.
     */
    @Override protected void onActivityResult(int r, int c, Intent d) {
        super.onActivityResult(r, c, d);
        if ((r != PICK_LIBRARY && r != PICK_STORAGE) || c != RESULT_OK || d == null || d.getData() == null) return;
        Uri u = d.getData();
        getContentResolver().takePersistableUriPermission(u, d.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        if (r == PICK_STORAGE) {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(STORAGE_URI, u.toString()).apply();
        } else {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(TREE_URI, u.toString()).apply();
            // Only the library pick rescans; a storage pick is just saved, and loadSavedLibrary
            // uses it only when no library folder is set.
            scan(u);
        }
    }

    private void loadSavedLibrary() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String uri = prefs.getString(TREE_URI, prefs.getString(STORAGE_URI, null));
        if (uri == null) scanLocal(appGamesDirectory()); else scan(Uri.parse(uri));
    }

    /**
     * Keeps regular files with a supported extension that also pass isUsableGameFile, then sorts
     * them by lower-cased name.
     */
    private void scanLocal(File directory) {
        games.clear();
        if (!directory.exists()) { render(); return; }
        File[] files = directory.listFiles();
        if (files != null) for (File file : files) if (file.isFile() && isPspGame(file.getName()) && isUsableGameFile(file)) {
            games.add(new Game(Uri.fromFile(file), file.getName(), file.length()));
        }
        Collections.sort(games, Comparator.comparing(g -> g.name.toLowerCase(Locale.ROOT)));
        render();
    }

    /**
     * Breadth-first walk: queue grows while it is read by index, so subfolders are listed after
     * their parents at every depth.
     */
    private void scan(Uri treeUri) {
        games.clear();
        DocumentFile root = DocumentFile.fromTreeUri(this, treeUri);
        // render runs first so that its status text is then replaced by the access message instead
        // of overwriting it.
        if (root == null || !root.canRead()) { render(); status.setText("Нет доступа к папке. Выберите её ещё раз."); return; }
        List<DocumentFile> queue = new ArrayList<>(); queue.add(root);
        for (int i = 0; i < queue.size() && games.size() < MAX_FILES; i++) {
            for (DocumentFile f : queue.get(i).listFiles()) {
                if (f.isDirectory()) queue.add(f);
                else if (isPspGame(f.getName())) games.add(new Game(f.getUri(), f.getName(), f.length()));
            }
        }
        Collections.sort(games, Comparator.comparing(g -> g.name.toLowerCase(Locale.ROOT)));
        render();
    }

    /**
     * Returns early until showLibrary has built the grid. Status shows visible over total, so 3
     * matches out of 10 reads "Игр: 3 из 10", and 10 out of 10 drops the "из" part.
     */
    private void render() {
        if (gameList == null) return;
        gameList.removeAllViews();
        String q = search == null ? "" : search.getText().toString().trim().toLowerCase(Locale.ROOT);
        int columns = columnCount(); gameList.setColumnCount(columns);
        int visible = 0;
        for (Game g : games) {
            if (favoritesOnly && !isFavorite(g)) continue;
            if (!q.isEmpty() && !g.name.toLowerCase(Locale.ROOT).contains(q)) continue;
            gameList.addView(card(g), cardLayout(columns));
            visible++;
        }
        status.setText(games.isEmpty()
                ? "В папке нет ISO, CSO, CHD, PBP или ELF."
                : "Игр: " + visible + (visible != games.size() ? " из " + games.size() : ""));
        if (librarySubtitle != null) librarySubtitle.setText("Установленные игры · " + games.size());
    }

    private View card(Game game) {
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(8), dp(8), dp(8), dp(8));
        GradientDrawable normal = round(Color.rgb(28, 36, 51), 16);
        GradientDrawable focused = round(Color.rgb(255, 174, 28), 16); focused.setStroke(dp(2), Color.WHITE);
        // The first matching state set wins, so the focused drawable must come before the empty
        // set that serves as the fallback.
        StateListDrawable states = new StateListDrawable(); states.addState(new int[]{android.R.attr.state_focused}, focused); states.addState(new int[]{}, normal); root.setBackground(states);
        ImageView thumb = new ImageView(this); thumb.setImageResource(android.R.drawable.ic_menu_gallery); thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Covers are looked up only for file URIs, beside the game with its extension replaced by
        // ".jpg".
        if ("file".equals(game.uri.getScheme())) {
            File gameFile = new File(game.uri.getPath());
            File cover = new File(gameFile.getParentFile(), gameFile.getName().replaceAll("\\.(?i)cso|\\.(?i)iso|\\.(?i)chd|\\.(?i)pbp|\\.(?i)elf", ".jpg"));
            if (cover.exists()) thumb.setImageURI(Uri.fromFile(cover));
        }
        thumb.setBackground(round(Color.rgb(42, 61, 93), 10));
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        thumb.setAdjustViewBounds(true);
        root.addView(thumb, new LinearLayout.LayoutParams(-1, dp(landscape ? 68 : 150)));
        TextView title = text((isFavorite(game) ? "★ " : "") + ellipsize(displayName(game.name)), 14, Color.WHITE); title.setMaxLines(2); root.addView(title);
        root.addView(text(formatSize(game.size), 12, Color.rgb(157, 174, 203)));
        // In delete mode only the delete button takes focus and clicks; otherwise the whole card
        // opens the details dialog.
        if (deleteMode) {
            Button delete = new Button(this);
            delete.setText("Удалить");
            styleAccent(delete, false);
            delete.setFocusable(true);
            delete.setFocusableInTouchMode(false);
            delete.setOnClickListener(v -> confirmDelete(game));
            root.addView(delete, new LinearLayout.LayoutParams(-1, dp(46)));
        } else {
            root.setOnClickListener(v -> showGameDetails(game));
        }
        root.setFocusable(!deleteMode);
        root.setFocusableInTouchMode(!deleteMode);
        root.setClickable(!deleteMode);
        return root;
    }

    /**
     * Favorites are keyed by file name alone, so two games with the same name in different folders
     * share one flag.
     */
    private boolean isFavorite(Game game) {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("fav_" + game.name, false);
    }

    private void showGameDetails(Game game) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(20), dp(8), dp(20), dp(4));
        box.addView(text(displayName(game.name), 22, Color.WHITE));

        Button favorite = new Button(this);
        favorite.setText(isFavorite(game) ? "★  В избранном" : "☆  Добавить в избранное");
        box.addView(favorite);
        // The current state is read again on every click, so repeated toggles within one open
        // dialog stay correct; render refreshes the grid behind the dialog.
        favorite.setOnClickListener(v -> {
            boolean newState = !isFavorite(game);
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("fav_" + game.name, newState).apply();
            favorite.setText(newState ? "★  В избранном" : "☆  Добавить в избранное");
            render();
        });

        Button play = new Button(this);
        play.setText("ИГРАТЬ");
        styleAccent(play, false);
        box.addView(play);
        play.setOnClickListener(v -> launch(game));

        Button save = new Button(this);
        save.setText("Сохранения");
        box.addView(save);
        save.setOnClickListener(v -> Toast.makeText(this, "Сохранения появятся после первого запуска игры", Toast.LENGTH_SHORT).show());

        new AlertDialog.Builder(this)
                .setView(box)
                .setNegativeButton("Закрыть", null)
                .show();
    }

    /**
     * Focused or pressed buttons get an orange fill with a white stroke and dark text; the pressed
     * argument does not change the result.
     */
    private void styleAccent(Button button, boolean pressed) {
        GradientDrawable normal = round(Color.rgb(28, 36, 51), 24);
        GradientDrawable active = round(Color.rgb(255, 174, 28), 24);
        active.setStroke(dp(2), Color.WHITE);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, active);
        states.addState(new int[]{android.R.attr.state_pressed}, active);
        states.addState(new int[]{}, normal);
        button.setBackground(states);
        button.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_focused}, {}},
                new int[]{Color.rgb(20, 20, 20), Color.WHITE}));
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
    }

    /**
     * ClipDrawable levels run from 0 to 10,000, so 25% becomes level 2,500 and reveals the left
     * quarter of the green layer; this replaces the state-list background until styleAccent runs
     * again.
     */
    private void setDownloadProgress(Button button, int percent) {
        GradientDrawable background = round(Color.rgb(28, 36, 51), 24);
        GradientDrawable progress = round(Color.rgb(45, 180, 95), 24);
        ClipDrawable fill = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        fill.setLevel(percent * 100);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, fill});
        button.setBackground(drawable);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Walks the whole view tree depth-first and restyles each Button it finds.
     */
    private void applyFocusStyle(View view) {
        if (view instanceof Button) {
            styleAccent((Button) view, false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) applyFocusStyle(group.getChildAt(i));
        }
    }

    /**
     * Local files are deleted directly together with their ".jpg" cover, whose own result is
     * ignored; other URIs go through DocumentFile. The list entry is removed only when the game
     * file itself was deleted.
     */
    private void confirmDelete(Game game) {
        new AlertDialog.Builder(this)
                .setTitle("Удалить игру?")
                .setMessage(game.name + " будет удалена только с устройства.")
                .setNegativeButton("Отмена", null)
                .setPositiveButton("Удалить", (dialog, which) -> {
                    try {
                        boolean deleted;
                        if ("file".equals(game.uri.getScheme())) {
                            File file = new File(game.uri.getPath());
                            deleted = file.delete();
                            if (deleted) {
                                File cover = new File(file.getParentFile(), file.getName().replaceAll("\\.(?i)cso|\\.(?i)iso|\\.(?i)chd|\\.(?i)pbp|\\.(?i)elf", ".jpg"));
                                cover.delete();
                            }
                        } else {
                            DocumentFile file = DocumentFile.fromSingleUri(this, game.uri);
                            deleted = file != null && file.delete();
                        }
                        if (deleted) {
                            // Game has no equals override, so removal matches this exact instance
                            // from the list.
                            games.remove(game);
                            render();
                            Toast.makeText(this, "Игра удалена", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "Не удалось удалить файл", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "Не удалось удалить файл", Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }

    /**
     * In landscape, cards get a fixed width: 2,400 px across 6 columns gives 400 px minus dp(8).
     * In portrait, width 0 with column weight 1 lets the columns share the row equally.
     */
    private GridLayout.LayoutParams cardLayout(int columns) {
        GridLayout.LayoutParams p = new GridLayout.LayoutParams();
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        p.width = landscape ? getResources().getDisplayMetrics().widthPixels / Math.max(4, columns) - dp(8) : 0;
        p.height = dp(landscape ? (deleteMode ? 180 : 112) : (deleteMode ? 270 : 220));
        p.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, landscape ? 0 : 1f);
        p.setMargins(dp(3), dp(3), dp(3), dp(3));
        return p;
    }

    /**
     * Fits one column per 145 dp, clamped to 2 to 6: 1,080 px at density 3 gives 1,080 / 435 = 2,
     * and 2,400 px at density 2 gives 8, capped to 6.
     */
    private int columnCount() {
        return Math.max(2, Math.min(6, getResources().getDisplayMetrics().widthPixels / dp(145)));
    }

    private GradientDrawable round(int color, int d) {
        GradientDrawable g = new GradientDrawable(); g.setColor(color); g.setCornerRadius(dp(d)); return g;
    }

    /**
     * Strings longer than 30 characters keep 29 and add one ellipsis, so the result is at most 30
     * characters.
     */
    private String ellipsize(String s) { return s.length() > 30 ? s.substring(0, 29) + "…" : s; }

    /**
     * Only one trailing supported extension is removed, ignoring case: "Game.ISO" becomes "Game",
     * and "a.iso.zip" is unchanged.
     */
    private String displayName(String fileName) {
        return fileName.replaceFirst("(?i)\\.(iso|cso|chd|pbp|elf)$", "");
    }

    /**
     * When TrialManager refuses, the purchase dialog opens in its trial-expired form; otherwise
     * the game URI is passed with read permission so that the started activity can open tree
     * documents.
     */
    private void launch(Game g) {
        if (!TrialManager.canStartGame(this)) {
            showPurchaseOptions(true);
            return;
        }
        Intent i = new Intent(this, GarranixActivity.class).setData(g.uri);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(i);
    }

    /**
     * Checks that a .cso file has a consistent CISO header and block index; other files are accepted as is.
     */
    private static boolean isUsableGameFile(File file) {
        if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".cso")) return true;
        // Smaller than the 24-byte header means the header cannot be read, so the file is
        // rejected.
        if (file.length() < 24) return false;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[24];
            raf.readFully(header);
            // A .cso file without the CISO signature is passed through unchecked.
            if (header[0] != 'C' || header[1] != 'I' || header[2] != 'S' || header[3] != 'O') return true;

            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            long originalSize = h.getLong(8);
            // Read as unsigned so that a value with the high bit set does not become negative and
            // slip past the 2,048 minimum.
            long blockSize = h.getInt(16) & 0xffff_ffffL;
            int shift = header[21] & 0xff;
            if (originalSize <= 0 || blockSize < 2048 || shift > 20) return false;

            // Ceiling division: size 100,000,000 with 2,048-byte blocks gives 48,829 blocks,
            // 195,316 index bytes, and an index end at 195,340.
            long blocks = (originalSize + blockSize - 1) / blockSize;
            long indexBytes = blocks * 4;
            long indexEnd = 24 + indexBytes;
            // A negative indexEnd catches overflow of the block count times 4; four more bytes
            // must fit so that the entry at indexEnd can be read.
            if (blocks <= 0 || indexEnd < 24 || indexEnd + 4 > file.length()) return false;

            raf.seek(indexEnd);
            // readInt is big-endian, so reversing the bytes yields the little-endian entry; the
            // top bit is masked off and the value is shifted into a byte offset that must not
            // exceed the file length.
            int raw = Integer.reverseBytes(raf.readInt());
            long unpackedSize = ((long) raw & 0x7fff_ffffL) << shift;
            return unpackedSize <= file.length();
        } catch (IOException ignored) {
            return false;
        }
    }

    /** Supported PSP image formats. */
    private static boolean isPspGame(String n) {
        // Extensions are matched case-insensitively, so "GAME.ISO" is accepted and null is
        // rejected.
        if (n == null) return false;
        n = n.toLowerCase(Locale.ROOT);
        return n.endsWith(".iso") || n.endsWith(".cso") || n.endsWith(".chd") || n.endsWith(".pbp") || n.endsWith(".elf");
    }
    /**
     * Uses binary megabytes: 734,003,200 bytes gives "700.0 MB".
     */
    private static String formatSize(long b) { return String.format(Locale.ROOT, "%.1f MB", b / 1048576.0); }
    /**
     * Text size is in sp, and each label gets 4 dp of vertical padding.
     */
    private TextView text(String s, int sp, int c) { TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(c); t.setPadding(0, dp(4), 0, dp(4)); return t; }
    /**
     * Converts dp to pixels with rounding: dp(16) at density 2.75 gives 44.
     */
    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }

    /**
     * Holds an immutable library entry of URI, file name and byte size; a null name is replaced by
     * a fixed placeholder so that sorting and matching never meet null.
     */
    private static final class Game { final Uri uri; final String name; final long size; Game(Uri u, String n, long s) { uri = u; name = n == null ? "Без названия" : n; size = s; } }
}
