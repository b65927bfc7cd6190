/*
 * Builds the news home screen: a row of language tabs, a three-column grid of news categories,
 * horizontal rows of paper sources, a live TV row and a day-today text card. getSecondaryTabList
 * records the main and secondary languages, and onSecTabSelected compares tabs against them to
 * switch the grid, the rows and the card between the two languages. The live TV row loads
 * asynchronously the first time the fragment becomes visible and is inserted at the top of the
 * main layout. It reads mSecLanguageSelected so that a row arriving late still matches the tab
 * chosen in the meantime. Taps on categories, tab buttons and sources log an analytics event and
 * open another activity.
 */
package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.BaseActivity;
import com.telvatro.radiolite.activities.NewsActivity;
import com.telvatro.radiolite.activities.NewsWebActivity;
import com.telvatro.radiolite.activities.YouTubePlayerActivity;
import com.telvatro.radiolite.adapters.NewsCategoryAdapter;
import com.telvatro.radiolite.adapters.SecondaryTabAdapter;
import com.telvatro.radiolite.loader.LoaderClient;
import com.telvatro.radiolite.managers.FirebaseLoaderListener;
import com.telvatro.radiolite.managers.NewsManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.NewsSource;
import com.telvatro.radiolite.models.SecondaryTab;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.RestUtil;
import com.telvatro.radiolite.views.NewsHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SecondaryTabAdapter.Listener, NewsHorizontalScrollView.Listener, NewsCategoryAdapter.Listener {

    private View mDayTodayView;
    private ImageView mDayTodayIV;
    private TextView mDayTodayTV;
    private Button mDayTodayRefresh;
    private NewsCategoryAdapter mAdapter;

    /**
     * Guards loadVideos so the live TV row is requested only on the first visible call.
     */
    private boolean mVideosLoad;
    private boolean mIsFragmentVisible;

    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Set in getSecondaryTabList; onSecTabSelected compares a tab's language to these by reference
     * to decide which language's content to show.
     */
    private Language mMainLanguage;
    private Language mSecLanguage;

    /**
     * Each row stays null when its source list was null or empty, and mVideoSource stays null
     * until the video load succeeds, so every use checks for null.
     */
    private NewsHorizontalScrollView mPapersMain;
    private NewsHorizontalScrollView mPapersMainExtra;
    private NewsHorizontalScrollView mPapersSecondary;
    private NewsHorizontalScrollView mVideoSource;
    /**
     * True while the secondary language tab is selected; loadVideos reads it because its row can
     * arrive after a tab switch.
     */
    private boolean mSecLanguageSelected;

    private LinearLayout mMainLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first visible call sets the flag before loading, so later hint changes never add a
        // second live TV row.
        if (isVisibleToUser && !mVideosLoad) {
            mVideosLoad = true;
            loadVideos();
        }
        mIsFragmentVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Math.random() is uniform in [0, 1), so a visible fragment shows the rate-us prompt on
        // about 3 of every 10 starts.
        if (mIsFragmentVisible
                && Math.random() > .7) {
            ((BaseActivity)getActivity()).showRateUsDialog();
        }
    }

    /**
     * Swipe-to-refresh reloads nothing here; it only stops the spinner 7000 ms later if it is
     * still showing.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }, 7000);
    }

    private void setUpSwipeToRefreshView() {
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    /**
     * mMainLayout and mDayTodayView must be bound before setUpDisplayView adds rows and
     * setUpDayToday hides the card. Building the tabs also fills mMainLanguage and mSecLanguage.
     */
    private void setUpViews() {
        mMainLayout = getView().findViewById(R.id.news_main);
        mDayTodayView = getView().findViewById(R.id.news_day_today_cv);

        setUpSecondaryTabsView();
        setUpSwipeToRefreshView();
        setUpDisplayView();
        setUpDayToday();
    }

    private void setUpSecondaryTabsView() {
        RecyclerView tabRecyclerView = getView().findViewById(R.id.secondary_tab_rv);
        tabRecyclerView.setHasFixedSize(true);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ViewCompat.setNestedScrollingEnabled(tabRecyclerView, false);
        tabRecyclerView.setNestedScrollingEnabled(false);
        tabRecyclerView.setAdapter(new SecondaryTabAdapter(getContext(), getSecondaryTabList(), this));
    }

    private void setUpDisplayView() {
        RecyclerView recyclerView = getView().findViewById(R.id.new_main_categories);
        recyclerView.setHasFixedSize(true);
        // Categories are laid out three per row, e.g. seven categories fill three rows with one
        // item in the last.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mAdapter = new NewsCategoryAdapter(getContext(), NewsManager.getInstance().getNewsMainCategories(), this);
        recyclerView.setAdapter(mAdapter);

        List<NewsSource> sources = NewsManager.getInstance().getNewsWebSourcesMain();

        // Each paper row is added only when its source list is non-null and non-empty; otherwise
        // its field stays null, and the language tabs skip it.
        if (sources != null && !sources.isEmpty()) {
            Category category = new Category();
            category.setDisplay(getString(R.string.daily_news_papers));
            category.setDescription(getString(R.string.daily_news_papaers_sub_title));

            mPapersMain = new NewsHorizontalScrollView(getContext(), category, sources, false, this);
            mMainLayout.addView(mPapersMain);
        }

        sources = NewsManager.getInstance().getNewsWebSourcesMainExtra();
        if (sources != null && !sources.isEmpty()) {
            // The extra row gets null instead of a Category, unlike the other rows.
            mPapersMainExtra = new NewsHorizontalScrollView(getContext(), null, sources, false, this);
            mMainLayout.addView(mPapersMainExtra);
        }

        sources = NewsManager.getInstance().getNewsWebSourcesSec();
        if (sources != null && !sources.isEmpty()) {
            Category category = new Category();
            category.setDisplay(getString(R.string.daily_news_papers));
            category.setDescription(getString(R.string.daily_news_papaers_sub_title));

            mPapersSecondary = new NewsHorizontalScrollView(getContext(), category, sources, false, this);
            mMainLayout.addView(mPapersSecondary);
            // The secondary-language paper row starts hidden; only selecting the secondary
            // language tab shows it.
            mPapersSecondary.setVisibility(View.GONE);
        }
    }

    public void loadVideos() {
        NewsManager.getInstance().loadVideos(new FirebaseLoaderListener() {
            @Override
            public void onSuccess() {
                // The fragment may be detached by the time the load finishes; getContext() is then
                // null and getString would fail, so the callback stops here.
                if (getContext() == null) return;

                Category category = new Category();
                category.setDisplay(getString(R.string.live_tv));
                category.setDescription(getString(R.string.live_tv_sub_title));

                mVideoSource = new NewsHorizontalScrollView(getContext(), category, NewsManager.getInstance().getNewsVideoSource(), true, NewsFragment.this);
                // Index 0 puts the live TV row first in mMainLayout, above the paper rows added
                // earlier in setUpDisplayView.
                mMainLayout.addView(mVideoSource, 0);
                // The live TV row belongs to the main language tab only.
                if (mSecLanguageSelected) mVideoSource.setVisibility(View.GONE);
            }

            @Override
            public void onUnAvailable() {
            }

            @Override
            public void onUnauthorized() {
            }
        });
    }

    private void setUpDayToday() {
        boolean supported = SettingsManager.getInstance().getSettings().isDayTodayEnabled();
        // When the feature is off, the card is hidden and its text, image and button fields are
        // never bound, so loadDayToday must not run.
        if (!supported) {
            mDayTodayView.setVisibility(View.GONE);
            return;
        }

        mDayTodayTV = getView().findViewById(R.id.news_day_today_text);
        mDayTodayIV = getView().findViewById(R.id.news_day_today_refresh_image);
        mDayTodayRefresh = getView().findViewById(R.id.news_day_today_news_button);

        mDayTodayRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEventDayToday(view.getContext());
                loadDayToday();
            }
        });

        loadDayToday();

        // The text loads now, but the card stays hidden until the secondary language tab is
        // selected.
        mDayTodayView.setVisibility(View.GONE);
    }

    private List<SecondaryTab> getSecondaryTabList() {
        List<SecondaryTab> tabs = new ArrayList<>();

        SettingsManager settingsManager = SettingsManager.getInstance();

        mMainLanguage = settingsManager.getMainLanguage();
        mSecLanguage = settingsManager.getSecondaryLanguage();

        // The main language tab comes first and the secondary second; -1 is passed as is.
        tabs.add(new SecondaryTab(mMainLanguage.getDisplay(), -1, false, mMainLanguage));
        tabs.add(new SecondaryTab(mSecLanguage.getDisplay(), -1, false, mSecLanguage));

        List<Category> categories = NewsManager.getInstance().getNewsCountriesExtra();
        if (categories == null) return tabs;

        // The device locale's country code, e.g. "GB", is compared with each category's name; only
        // the first match adds a tab, and that tab is created with the flag true.
        String country = getResources().getConfiguration().locale.getCountry();
        for (Category category : categories) {
            if (category.getName().equals(country)) {
                SecondaryTab tab = new SecondaryTab(category.getDisplay(), true, category);
                tabs.add(tab);
                break;
            }
        }

        return tabs;
    }

    @Override
    public void onSecTabButtonClicked(SecondaryTab tab) {
        AnalyticsLogger.logEventNewsCategorySelected(getContext(), tab.getCategory().getName());
        // Opens the tab's category in its own screen rather than switching content here.
        NewsActivity.openActivity(getContext(), tab.getCategory());
    }

    @Override
    public void onSecTabSelected(SecondaryTab tab) {

        // The main tab shows the main categories, the main and extra paper rows and live TV, and
        // hides the card and the secondary papers; the secondary tab does the reverse. A tab whose
        // language matches neither field changes nothing.
        if (tab.getLanguage() == mMainLanguage) {
            mSecLanguageSelected = false;
            mAdapter.notifyDataSetChanged(NewsManager.getInstance().getNewsMainCategories());
            mDayTodayView.setVisibility(View.GONE);

            if (mPapersMain != null) mPapersMain.setVisibility(View.VISIBLE);
            if (mPapersMainExtra != null) mPapersMainExtra.setVisibility(View.VISIBLE);
            if (mPapersSecondary != null) mPapersSecondary.setVisibility(View.GONE);

            if (mVideoSource != null) {
                mVideoSource.setVisibility(View.VISIBLE);
            }
        } else if (tab.getLanguage() == mSecLanguage) {
            mSecLanguageSelected = true;
            mAdapter.notifyDataSetChanged(NewsManager.getInstance().getNewsSecondaryCategories());
            // The day-today card shows only when the feature is enabled, as in setUpDayToday.
            mDayTodayView.setVisibility(SettingsManager.getInstance().getSettings().isDayTodayEnabled()
                    ? View.VISIBLE : View.GONE);

            if (mPapersMain != null) mPapersMain.setVisibility(View.GONE);
            if (mPapersMainExtra != null) mPapersMainExtra.setVisibility(View.GONE);
            if (mPapersSecondary != null) mPapersSecondary.setVisibility(View.VISIBLE);

            if (mVideoSource != null) {
                mVideoSource.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHorizontalViewItemSelected(NewsSource source, boolean isVideo) {
        AnalyticsLogger.logEventNewsSourceSelected(getContext(), source.getName());
        // isVideo is true only for the live TV row, built with true in loadVideos; the paper rows
        // pass false.
        if (isVideo) {
            YouTubePlayerActivity.openActivity(getContext(), source);
        } else {
            // Paper sources open their link with the source name and true.
            NewsWebActivity.openActivity(getContext(), source.getSourceLink(), source.getName(), true);
        }
    }

    @Override
    public void onNewsCategorySelected(Category category) {
        AnalyticsLogger.logEventNewsCategorySelected(getContext(), category.getName());
        NewsActivity.openActivity(getContext(), category);
    }

    private void startAnimation() {
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        mDayTodayIV.startAnimation(anim);
    }

    private void loadDayToday() {
        // The refresh button is dimmed and disabled until onResult runs, so a load in progress
        // cannot be started again from the button.
        mDayTodayRefresh.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
        mDayTodayRefresh.setEnabled(false);

        startAnimation();

        new LoaderClient<String>().load(this, new LoaderClient.LoaderClientCallback<String>() {
            @Override
            public String onLoadInBackground() {
                // RestUtil.loadTodayWorldAround supplies the text, and LoaderClient passes it to
                // onResult.
                return RestUtil.loadTodayWorldAround();
            }

            @Override
            public void onResult(String result) {
                // Returns when the fragment is detached, which leaves the button disabled and the
                // image spinning.
                if (getContext() == null) return;

                mDayTodayRefresh.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                mDayTodayRefresh.setEnabled(true);
                mDayTodayIV.setAnimation(null);

                // A null or empty result keeps the text shown before.
                if (!TextUtils.isEmpty(result)) {
                    mDayTodayTV.setText(result);
                }
            }
        });
    }
}
