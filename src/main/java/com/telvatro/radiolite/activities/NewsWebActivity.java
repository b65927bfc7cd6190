/*
 * Shows one web page full-screen in a WebView, with a close icon in the toolbar and a progress
 * spinner. openActivity places the URL, toolbar title and back-press mode in static fields, and
 * onCreate reads them. The spinner runs until the page reports 100% progress, and then swiping is
 * switched off for good. Links tapped in the page open in the same WebView.
 */
package com.telvatro.radiolite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvatro.radiolite.R;

/**
 * Activity class to show news url.
 */
public class NewsWebActivity extends SimpleBaseActivity {

    /**
     * These three statics are written by openActivity just before the activity starts and read in
     * onCreate and onBackPressed.
     */
    private static String URL;
    private static String DISPLAY_NAME;
    private static boolean ENABLE_BACK_PRESS;
    private SwipeRefreshLayout mRefreshLayout;
    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(DISPLAY_NAME);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setUpSwipeToRefreshView();
        // No refresh listener is set, so the spinner serves only as a load indicator until
        // progress reaches 100.
        mRefreshLayout.setRefreshing(true);
        mWebView = findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        // LOAD_NO_CACHE makes every load fetch from the network rather than from the WebView
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl(URL);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    mRefreshLayout.setRefreshing(false);
                    // Disabling the layout after the first full load stops a later swipe from
                    // showing a spinner that nothing would clear.
                    mRefreshLayout.setEnabled(false);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the close icon and always finishes, whatever the page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history only when the caller allowed it; otherwise, or at the
        // first page, the activity closes.
        if (ENABLE_BACK_PRESS && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setUpSwipeToRefreshView() {
        mRefreshLayout = findViewById(R.id.web_full_refresh_layout);
        mRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.colorPrimaryLight),
                ContextCompat.getColor(this, R.color.colorPrimary));
        mRefreshLayout.setProgressViewOffset(false,
                getResources().getDimensionPixelSize(R.dimen.refresher_offset),
                getResources().getDimensionPixelSize(R.dimen.refresher_offset_end));
    }

    public static void openActivity(Context context, String url, String displayName,
                                    boolean enableBackPress) {
        URL = url;
        DISPLAY_NAME = displayName;
        ENABLE_BACK_PRESS = enableBackPress;
        context.startActivity(new Intent(context, NewsWebActivity.class));
    }
}
