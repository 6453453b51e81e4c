package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrato.photovideomaker.lyricalvideo.R;

public class TermsActivity extends AppCompatActivity {
    Button agreeButton, disagreeButton;

    /**
     * Stores acceptance as "app_conditions" in the "zenraTo" preferences.
     */
    private void acceptTerms(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("zenraTo", 0).edit();
        editor.putBoolean("app_conditions", true).apply();
        finish();
    }

    private void declineTerms(View view) {
        finish();
        // Declining also closes the main screen through its static instance, which must already be
        // set.
        VideoMainActivity.instance.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_terms);
        // -1 is MATCH_PARENT for both width and height.
        getWindow().setLayout(-1, -1);
        agreeButton = (Button) findViewById(R.id.agree);
        disagreeButton = (Button) findViewById(R.id.disagree);

        agreeButton.setOnClickListener(view -> acceptTerms(view));
        disagreeButton.setOnClickListener(view -> declineTerms(view));


    }

}
