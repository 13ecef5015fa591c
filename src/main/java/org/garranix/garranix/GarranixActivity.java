package org.garranix.garranix;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;

import stub.engine.PspEngineView;

/**
 * The game screen: runs the game of getData() on the engine and charges trial time while resumed.
 */
public final class GarranixActivity extends AppCompatActivity {
    private PspemuTrialSession trial;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        trial = new PspemuTrialSession(this);
        setContentView(new PspEngineView(this, getIntent().getData(),
                getIntent().getStringExtra("engine_restart_params")));
    }

    @Override protected void onResume() {
        super.onResume();
        trial.resume();
    }

    @Override protected void onPause() {
        trial.pause();
        super.onPause();
    }

    /** Commands from the engine: "finish" ends the game; "restart" relaunches it with param. */
    void processCommand(String command, String param) {
        if ("finish".equals(command)) {
            finish();
        } else if ("restart".equals(command)) {
            Bundle extras = new Bundle();
            extras.putParcelable("intent", new Intent(getIntent()).putExtra("engine_restart_params", param));
            // The provider relaunches the game once this binder's process has died.
            extras.putBinder("engine", new Binder());
            getContentResolver().call(PspemuSessionProvider.uri(this), "restart", null, extras);
            finish();
            Process.killProcess(Process.myPid());
        }
    }
}
