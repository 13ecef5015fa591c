/*
 * Shows a splash built in code, with a dark background, a fading-in logo, a title and a studio
 * line, then opens PspemuCatalogActivity after 1500 ms and finishes itself. A main-looper Handler
 * carries the delayed launch, and onDestroy cancels it so a splash closed early does not open the
 * catalog.
 */
package org.garranix.garranix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class PspemuSplashActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(36), dp(36), dp(36), dp(36));
        root.setBackgroundColor(Color.rgb(10, 12, 22));

        ImageView logo = new ImageView(this);
        // The drawable is found by name at run time; if it is missing, getIdentifier returns 0 and
        // the logo stays empty.
        logo.setImageResource(getResources().getIdentifier(
            "ic_launcher_psp_itpti", "drawable", getPackageName()));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setAlpha(0f);
        // Height 0 with weight 1 gives the logo all the vertical space the two text views leave.
        root.addView(logo, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView title = new TextView(this);
        title.setText("PSP Эмулятор");
        title.setTextColor(Color.WHITE);
        title.setTextSize(30);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView studio = new TextView(this);
        studio.setText("PSP ITPTI");
        studio.setTextColor(Color.rgb(180, 190, 215));
        studio.setTextSize(15);
        studio.setGravity(Gravity.CENTER);
        root.addView(studio);
        setContentView(root);
        logo.animate().alpha(1f).setDuration(350).start();
        handler.postDelayed(() -> {
            startActivity(new Intent(this, PspemuCatalogActivity.class));
            finish();
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed launch if the activity is destroyed before 1500 ms pass.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private int dp(int value) {
        // Scales dp to pixels by screen density, rounding; 36 dp at density 2.0 gives 72 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
