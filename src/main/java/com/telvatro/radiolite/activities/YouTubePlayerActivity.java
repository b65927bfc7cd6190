/*
 * Opens a news source's link in a WebView titled with the source's name. openActivity is the only
 * code that fills the two private extras, reading both values from the NewsSource when it is
 * called. Scripts are enabled and a plain WebViewClient keeps navigation inside the view. The up
 * button acts as back.
 */
package com.telvatro.radiolite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.NewsSource;

/**
 * Shows a live TV source's page under the source's name.
 */
public class YouTubePlayerActivity extends AppCompatActivity {

    /**
     * These keys are private, so the screen can only be opened with its data through openActivity.
     */
    private static final String EXTRA_SOURCE_LINK = "extra_source_link";
    private static final String EXTRA_SOURCE_NAME = "extra_source_name";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_SOURCE_NAME));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        WebView webView = findViewById(R.id.web_view);
        // Video pages need scripts; links stay inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Unlike the asset screen, the link is loaded exactly as the source gives it, with no base
        // path added.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_SOURCE_LINK));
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

    /**
     * The link and name are copied into the intent at call time, so later changes to the source do
     * not reach the open screen.
     */
    public static void openActivity(Context context, NewsSource source) {
        Intent intent = new Intent(context, YouTubePlayerActivity.class);
        intent.putExtra(EXTRA_SOURCE_LINK, source.getSourceLink());
        intent.putExtra(EXTRA_SOURCE_NAME, source.getName());
        context.startActivity(intent);
    }
}
