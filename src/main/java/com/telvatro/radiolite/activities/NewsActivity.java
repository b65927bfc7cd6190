/*
 * Shows the news articles for one category in a swipe-to-refresh list and opens a tapped article
 * in NewsWebActivity. openActivity stores the category in a static field, and onCreate and every
 * later load read it from there. Each refresh starts a NewsManager load and arms a 7-second timer.
 * Whichever comes first, the load's callback or the timer, stops the spinner. On success the
 * adapter is refilled from NewsManager's stored articles for the category.
 */
package com.telvatro.radiolite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.NewsArticleAdapter;
import com.telvatro.radiolite.managers.FirebaseLoaderListener;
import com.telvatro.radiolite.managers.NewsManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.NewsArticle;
import com.telvatro.radiolite.util.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to list news related to the category
 */
public class NewsActivity extends SimpleBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, NewsArticleAdapter.Listener {

    /**
     * Set only by openActivity before the activity starts, and shared by every instance, so
     * openActivity must run before onCreate reads getDisplay() from it.
     */
    private static Category CATEGORY;
    private SwipeRefreshLayout mRefreshLayout;
    private NewsArticleAdapter mAdapter;
    /**
     * Created on the thread that builds the activity, so the timeout Runnable runs on that thread
     * and can touch views.
     */
    private final Handler mTimeoutHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(CATEGORY.getDisplay());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setUpSwipeToRefreshView();
        setUpRecyclerView();
        // The first load goes through onRefresh as well, so it gets the same timeout guard as a
        // user swipe.
        onRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Math.random() returns a value in [0, 1), so the rate dialog appears on roughly 30% of
        // starts.
        if (Math.random() > 0.7) {
            showRateUsDialog();
        }
    }

    @Override
    public void onRefresh() {
        // Timeout guard: if the spinner is still showing 7000 ms (7 s) after a refresh, the load
        // is treated as failed and the spinner is stopped. Only the newest refresh's timeout stays
        // pending, so an earlier one can't end a newer load.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout == null || !mRefreshLayout.isRefreshing()) {
                    return;
                }
                handleOnNewsLoadFailure();
            }
        }, 7000);
        loadNews();
    }

    private void setUpSwipeToRefreshView() {
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.colorPrimaryLight),
                ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.news_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(true);
        // Starts with an empty list; rows appear only when handleOnNewsLoadSuccess passes the
        // loaded articles in.
        mAdapter = new NewsArticleAdapter(this, new ArrayList<NewsArticle>(), this, true);
        recyclerView.setAdapter(mAdapter);
    }

    private void loadNews() {
        // The spinner is the shared "load pending" flag: the success and failure handlers clear
        // it, and the timeout only acts while it is still set.
        mRefreshLayout.setRefreshing(true);
        // Only onSuccess fills the list; unavailable and unauthorized are both handled as a plain
        // failure.
        NewsManager.getInstance().loadNews(CATEGORY, true, new FirebaseLoaderListener() {
            @Override
            public void onSuccess() {
                handleOnNewsLoadSuccess();
            }

            @Override
            public void onUnAvailable() {
                handleOnNewsLoadFailure();
            }

            @Override
            public void onUnauthorized() {
                handleOnNewsLoadFailure();
            }
        });
    }

    private void handleOnNewsLoadSuccess() {
        if (mRefreshLayout == null) {
            return;
        }
        mRefreshLayout.setRefreshing(false);
        // The callback carries no data, so the articles are read back from the manager's store for
        // this category.
        List<NewsArticle> articleList = NewsManager.getInstance().getNewsArticles(CATEGORY);
        mAdapter.notifyDataSetChanged(articleList);
    }

    private void handleOnNewsLoadFailure() {
        // Logged before the null check, so the event is recorded even when the view is gone,
        // including failures raised by the timeout.
        AnalyticsLogger.logEventNewsLoadFailure(this);
        if (mRefreshLayout == null) {
            return;
        }
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onNewsArticleAdapterItemClicked(NewsArticle newsArticle) {
        AnalyticsLogger.logEventNewsSelected(this, CATEGORY.getName());
        // Passing false makes Back close the web page instead of stepping through its history.
        NewsWebActivity.openActivity(this, newsArticle.getUrl(), newsArticle.getSource(), false);
    }

    /**
     * The latest call wins: the category is kept in a static field, not in the Intent, and
     * overwrites any earlier one.
     */
    public static void openActivity(Context context, @NonNull Category category) {
        CATEGORY = category;
        context.startActivity(new Intent(context, NewsActivity.class));
    }
}
