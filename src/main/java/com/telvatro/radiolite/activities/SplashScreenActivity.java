/*
 * Runs the launcher's loading chain. A single read of the configuration node yields a Settings
 * object. Four loaders then run one after another, each started from the previous one's onSuccess
 * and each given a version from that same Settings object, and the last one leads to
 * navigateToHome. Every loader gets a SplashLoaderListener, so its unavailable and unauthorized
 * callbacks share the failure path that shows the error and the retry button. A retry calls
 * loadConfiguration again, so every step runs again from the start, not only the step that failed.
 */
package com.telvatro.radiolite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.AdMobManager;
import com.telvatro.radiolite.managers.FirebaseLoaderListener;
import com.telvatro.radiolite.managers.NewsManager;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Settings;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.telvatro.radiolite.util.LogUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Launcher screen. Reads the configuration, then loads radios, podcasts, the ads key and the news
 * configuration one after another with the versions the configuration holds, and opens the home
 * screen. Any failure stops the chain and shows an error with a retry button.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final String LOG_TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * These views hold one of two states: the progress bar while loading, or the error text with
     * the retry button after a failure.
     */
    private ProgressBar mProgressBar;
    private TextView mErrorTV;
    private Button mRetryButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mProgressBar = findViewById(R.id.splash_pb);
        mErrorTV = findViewById(R.id.splash_tv_error);
        mRetryButton = findViewById(R.id.splash_button_retry);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEventSplashRetry(SplashScreenActivity.this);
                // The retry restarts at the configuration read, so steps that succeeded before are
                // loaded again.
                loadConfiguration();
            }
        });

        loadConfiguration();
    }

    private void loadConfiguration() {
        // The loading state is restored before every attempt, because a retry reuses views that
        // the last failure left in the error state.
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorTV.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);

        // A single-value listener reads the node once and gets no later changes, so each attempt
        // sees exactly one result or one cancellation.
        FirebaseDatabase
                .getInstance()
                .getReference(FirebaseUtil.DB_NODE_CONFIGURATION)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Settings settings = dataSnapshot.getValue(Settings.class);
                        // Without a configuration there are no versions to load with.
                        if (settings == null) {
                            handleLoadFailure();
                            return;
                        }
                        // The settings are stored in the manager first; the same object is then
                        // passed down the chain and supplies each loader's version.
                        SettingsManager.getInstance().initialize(settings);
                        loadRadios(settings);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        LogUtil.e(LOG_TAG, "configuration cancelled: " + databaseError.getMessage());
                        handleLoadFailure();
                    }
                });
    }

    private void loadRadios(final Settings settings) {
        // Podcasts load only after the radios report success, then the ads key, then the news
        // configuration. If a step fails, none of the later steps start.
        RadioManager.getInstance().loadRadios(this, settings.getRadioVersion(), new SplashLoaderListener() {
            @Override
            public void onSuccess() {
                loadPodcasts(settings);
            }
        });
    }

    private void loadPodcasts(final Settings settings) {
        PodcastManager.getInstance().loadPodcasts(this, settings.getPodcastVersion(), new SplashLoaderListener() {
            @Override
            public void onSuccess() {
                loadAdsKey(settings);
            }
        });
    }

    private void loadAdsKey(final Settings settings) {
        AdMobManager.getInstance().loadAdsKey(this, settings.getAdMobVersion(), new SplashLoaderListener() {
            @Override
            public void onSuccess() {
                loadNews(settings);
            }
        });
    }

    private void loadNews(Settings settings) {
        NewsManager.getInstance().loadNewsMainConfig(this, settings.getNewsVersion(), new SplashLoaderListener() {
            @Override
            public void onSuccess() {
                navigateToHome();
            }
        });
    }

    private void navigateToHome() {
        // These run only after all four loads have succeeded, on the way to the home screen.
        StationManager stationManager = StationManager.getInstance();
        stationManager.startTimeout();
        stationManager.setAppOpenCount(this);

        // Started by the alarm or Bluetooth with the extra, or by the user with auto start on.
        boolean autoStart = getIntent().getBooleanExtra(HomeActivity.EXTRA_AUTO_START, false)
                || PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_auto_start_player), false);

        Intent intent = new Intent(this, HomeActivity.class);
        // The flag is always put on the intent, so the home screen gets a definite value. For
        // example, with the extra false and the preference true, it gets true.
        intent.putExtra(HomeActivity.EXTRA_AUTO_START, autoStart);
        startActivity(intent);
        // Finishing here keeps the splash screen out of the back stack below the home screen.
        finish();
    }

    private void handleLoadFailure() {
        // Logged on every failure, including each failed retry.
        AnalyticsLogger.logEventConfigLoadFailed(this);
        mProgressBar.setVisibility(View.GONE);
        mErrorTV.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each loader reports its success to the next step; every failure ends the chain the same way.
     */
    private abstract class SplashLoaderListener implements FirebaseLoaderListener {

        /**
         * The class is abstract because each step supplies only its own onSuccess; both failure
         * callbacks share this path.
         */
        @Override
        public void onUnAvailable() {
            handleLoadFailure();
        }

        @Override
        public void onUnauthorized() {
            handleLoadFailure();
        }
    }
}
