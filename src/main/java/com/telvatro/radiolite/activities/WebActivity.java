/*
 * Shows an HTML file from the app's assets in a WebView, titled with the display-name extra, with
 * an up button that acts as back.
 */
package com.telvatro.radiolite.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.telvatro.radiolite.R;

/**
 * Shows a page of the app's assets, such as legal.html, under the given title.
 */
public class WebActivity extends AppCompatActivity {

    /**
     * The asset file name and the title, as SettingsPreference puts them.
     */
    public static final String EXTRA_CONTENT = "extra_content";
    public static final String EXTRA_DISPLAY_NAME = "extra_display_name";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_DISPLAY_NAME));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra(EXTRA_CONTENT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back and closes this screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
