/*
 * Shows a full-screen terms prompt. Agree stores acceptance in preferences and closes the screen;
 * Disagree closes it and also finishes VideoMainActivity through its static instance.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrato.photovideomaker.lyricalvideo.R;

public class TermsActivity extends AppCompatActivity {
    Button agreeButton, disagreeButton;

    /**
     * Stores acceptance as "app_conditions" in the "zenraTo" preferences.
     */
    private void acceptTerms(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("zenraTo", MODE_PRIVATE).edit();
        editor.putBoolean("app_conditions", true).apply();
        finish();
    }

    private void declineTerms(View view) {
        finish();
        // Needs VideoMainActivity.instance to be non-null, since it finishes the screen behind
        // this one too.
        VideoMainActivity.instance.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_terms);
        // Called after setContentView to size the window to the full screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        agreeButton = findViewById(R.id.agree);
        disagreeButton = findViewById(R.id.disagree);

        agreeButton.setOnClickListener(view -> acceptTerms(view));
        disagreeButton.setOnClickListener(view -> declineTerms(view));


    }

}
