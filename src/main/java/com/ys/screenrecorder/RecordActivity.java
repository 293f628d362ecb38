/*
 * Hosts the system screen-capture consent dialog for RecordTool. onCreate registers a launcher and
 * at once launches the capture intent that RecordTool.Start put in the extras. The returned
 * ActivityResult goes to RecordTool's singleton, and then the screen finishes.
 */
package com.ys.screenrecorder;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class RecordActivity extends AppCompatActivity {
    private ActivityResultLauncher launcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launcher must be registered before runLauncher can launch it.
        initLauncher();
        runLauncher();

        super.onCreate(savedInstanceState);
    }

    private void initLauncher() {
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    RecordTool.GetInstance().OnScreenCaptureActivityResult(result);
                    this.finish();
                });
    }

    private void runLauncher() {
        Intent intent = this.getIntent().getParcelableExtra(RecordTool.Screen_Capture_Intent_Key);
        launcher.launch(intent);
    }
}
