/*
 * Stands in for the game engine's activity. It initializes CocosManager in onCreate and installs a
 * JavaScript bridge that prints each evaluated string. It also forwards the resume, pause,
 * destroy, back and activity-result callbacks to CocosManager.
 */
package com.seldalia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldalia.cocossdk.CocosManager;

/** Plays the game engine's activity: init, the bridge, and the lifecycle calls. */
public class HostActivity extends Activity {
    /**
     * Counts bridge evaluations; ExampleHost.settle reads it to notice new output from the SDK.
     */
    static volatile int evals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosManager.init(this);
        // The bridge only prints the JavaScript and counts it; nothing is evaluated.
        CocosManager.setJavascriptJavaBridge(js -> {
            evals++;
            p("evalString: " + js);
        });
    }

    /**
     * The single print helper shared by both example tests.
     */
    static void p(Object line) {
        System.out.println(line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CocosManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CocosManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CocosManager.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The engine handles back itself (no super: the activity stays).
        CocosManager.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CocosManager.onActivityResult(requestCode, resultCode, data);
    }
}
