/*
 * Home screen with four tabs (radios, podcasts, news, articles) in a non-swiping view pager, on
 * top of BaseActivity's mini player. In onStart it connects a MediaBrowserCompat to RadioService.
 * On connection it builds a MediaControllerCompat, attaches it to the activity, registers for
 * updates and refreshes the mini player. onStop unregisters the callback and disconnects. The mini
 * player is hidden on the news and articles tabs and shown again on the radio and podcast tabs
 * when something is playing. The auto-start intent extra makes the first connection start playback
 * once, without navigating.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.ArticlesFragment;
import com.telvatro.radiolite.fragments.NewsFragment;
import com.telvatro.radiolite.fragments.PodcastsFragment;
import com.telvatro.radiolite.fragments.RadiosFragment;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.views.NonSwipeViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HomeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private static final String LOG_TAG = "HomeActivity";
    /**
     * Tab indices. They must match the adapter's getItem order. Positions from
     * NEWS_FRAGMENT_POSITION upward are the ones without a mini player.
     */
    private static final int RADIO_FRAGMENT_POSITION            = 0;
    private static final int PODCAST_FRAGMENT_POSITION          = 1;
    private static final int NEWS_FRAGMENT_POSITION             = 2;
    private static final int ARTICLES_FRAGMENT_POSITION         = 3;
    /**
     * Boolean intent extra. When it is true, playback starts once the session connects.
     */
    public static final String EXTRA_AUTO_START                 = "should_auto_start";
    private NonSwipeViewPager mViewPager;
    private MediaBrowserCompat mMediaBrowser;

    /**
     * Cleared after its first use, so later reconnections in onStart do not start playback again.
     */
    private boolean mShouldAutoStart;

    /**
     * Updates the mini player from playback state changes and from cast session and alarm extras.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateUiWithPlayBackState(state);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            // The cast key takes precedence. The alarm key is read only when the same bundle has
            // no cast key.
            if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                    updatePlayerViewWithPlayerSession(true, extras.getString("com.telvatro.radiolite.cast-device-name"));
                } else {
                    updatePlayerViewWithPlayerSession(false, null);
                }
            } else if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                handleAlarmBlack(extras.getLong("com.telvatro.radiolite.alarm-status"));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mShouldAutoStart = getIntent().getBooleanExtra(EXTRA_AUTO_START, false);
        // mConnectionCallbacks is declared further down but, as a field initializer, is already
        // set before onCreate runs. The browser is only connected in onStart.
        mMediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioService.class), mConnectionCallbacks, null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.station_colorAccent));

        mViewPager = findViewById(R.id.station_vp_container);
        mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager()));
        // With four pages, a limit of 4 keeps every other tab's fragment alive.
        mViewPager.setOffscreenPageLimit(4);
        TabLayout tabLayout = findViewById(R.id.station_tab_layout);
        tabLayout.setupWithViewPager(mViewPager);

        // getTabAt depends on setupWithViewPager having created one tab per adapter page, which is
        // four, as getCount reports.
        TabLayout.Tab radioTab = tabLayout.getTabAt(RADIO_FRAGMENT_POSITION);
        radioTab.setIcon(R.drawable.ic_radio);
        radioTab.setText(R.string.radios);

        TabLayout.Tab podcastTab = tabLayout.getTabAt(PODCAST_FRAGMENT_POSITION);
        podcastTab.setIcon(R.drawable.ic_podcast);
        podcastTab.setText(R.string.podcasts);

        TabLayout.Tab newsTab = tabLayout.getTabAt(NEWS_FRAGMENT_POSITION);
        newsTab.setIcon(R.drawable.ic_news);
        newsTab.setText(R.string.news);

        TabLayout.Tab articlesTab = tabLayout.getTabAt(ARTICLES_FRAGMENT_POSITION);
        articlesTab.setIcon(R.drawable.ic_article);
        articlesTab.setText(R.string.articles);

        tabLayout.addOnTabSelectedListener(this);
        // The first screen is tagged directly because the tab listener is only added after the
        // tabs are set up.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "radio_fragment", null);

        setUpPlayerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bar is reset before connecting. The actual playback state arrives in onConnected.
        updatePlayerView();
        mMediaBrowser.connect();
        // updatePlayerView may have made the bar visible, so it is hidden again when returning to
        // the news or articles tab.
        if (mViewPager.getCurrentItem() >= NEWS_FRAGMENT_POSITION) {
            getMiniPlayerView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // The controller is set only in onConnected, so it may be missing if the activity stops
        // before the browser connects.
        if (MediaControllerCompat.getMediaController(HomeActivity.this) != null) {
            MediaControllerCompat.getMediaController(HomeActivity.this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back steps one tab to the left. For example, from articles (3) it goes to news (2), and
        // only on radios (0) does it leave the activity.
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tagCurrentScreen(tab.getPosition());
        // Selected tabs use the light primary tint, and unselected tabs return to the accent tint.
        tab.getIcon().setColorFilter(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimaryLight), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.getIcon().setColorFilter(ContextCompat.getColor(HomeActivity.this, R.color.station_colorAccent), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void tagCurrentScreen(int position) {
        // "Unknown" is logged only for positions outside 0 to 3.
        String screenName = "Unknown";
        switch (position) {
            case RADIO_FRAGMENT_POSITION:
                screenName = "radio_fragment";
                updatePlayBackState();
                break;
            case PODCAST_FRAGMENT_POSITION:
                screenName = "podcast_fragment";
                updatePlayBackState();
                break;
            case NEWS_FRAGMENT_POSITION:
                screenName = "news_fragment";
                getMiniPlayerView().setVisibility(View.GONE);
                break;
            case ARTICLES_FRAGMENT_POSITION:
                screenName = "articles_fragment";
                getMiniPlayerView().setVisibility(View.GONE);
                break;
        }
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, null);
    }

    private void updatePlayBackState() {
        // With nothing playing, visibility is left as it is, so a bar hidden on news stays hidden.
        if (StationManager.getInstance().getNowPlaying(this) == null) return;
        getMiniPlayerView().setVisibility(View.VISIBLE);
        if (MediaControllerCompat.getMediaController(HomeActivity.this) != null) {
            // Replays the controller's current state so the bar reflects playback that changed
            // while it was hidden.
            updateUiWithPlayBackState(MediaControllerCompat.getMediaController(HomeActivity.this).getPlaybackState());
        }
    }

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
            try {
                MediaControllerCompat mediaController = new MediaControllerCompat(HomeActivity.this, token);
                // The controller is attached to the activity before anything else, because
                // BaseActivity's transport calls look it up there.
                MediaControllerCompat.setMediaController(HomeActivity.this, mediaController);
                mediaController.registerCallback(controllerCallback);

                mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.media-registered", null);

                // The initial state is applied once here, and later changes come through
                // controllerCallback.
                updateUiWithPlayBackState(mediaController.getPlaybackState());
                if (mShouldAutoStart) {
                    mShouldAutoStart = false;
                    // Plays without opening the player screen, and only on the first connection
                    // after creation.
                    handlePlayWithAdWithoutNavigation();
                }
            } catch (RemoteException e) {
                // On failure, no controller is attached and the mini player keeps its connecting
                // state.
                LogUtil.e(LOG_TAG, e.getMessage());
            }
        }
    };

    /**
     * Adapter for the radios, podcasts, news and articles tabs.
     */
    class TabPageAdapter extends FragmentPagerAdapter {

        /**
         * @param fm fragment manager
         */
        TabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case RADIO_FRAGMENT_POSITION:
                    fragment = new RadiosFragment();
                    break;
                case PODCAST_FRAGMENT_POSITION:
                    fragment = new PodcastsFragment();
                    break;
                case NEWS_FRAGMENT_POSITION:
                    fragment = new NewsFragment();
                    break;
                default:
                    // Position 3, and any other position, gets the articles fragment.
                    fragment = new ArticlesFragment();
                    break;
            }
            return fragment;
        }

        /**
         * @return 4 tabs
         */
        @Override
        public int getCount() {
            // Must equal the number of tab positions above, since onCreate configures tabs 0 to 3.
            return 4;
        }
    }
}
