/*
 * Base screen shared by the app's activities: it supplies the options menu (cast button, alarm
 * timer, settings), the mini player bar and the interstitial-ad gate that runs before the full
 * player opens. Playback commands are sent through the activity's MediaControllerCompat transport
 * controls. Subclasses must attach that controller and feed session updates back into
 * updateUiWithPlayBackState, updatePlayerViewWithPlayerSession and the handleAlarm methods. The
 * mini player button stores the last playback state code as its view tag, and the click handler
 * reads that tag to choose play, pause, stop or resume. After an ad, FullScreenAdListener reloads
 * the ad and opens the player screen, unless mShouldNavigateAfterAd has been cleared.
 */
package com.telvatro.radiolite.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.RateUsPrimaryDialog;
import com.telvatro.radiolite.fragments.RateUsSecondaryDialog;
import com.telvatro.radiolite.fragments.TimerDialogFragment;
import com.telvatro.radiolite.managers.AdMobManager;
import com.telvatro.radiolite.managers.FullScreenAdManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.StationUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * Timer dialog results come back through onTimerSelected and onTimerCancelled. Each of them is
 * forwarded to the media session as a custom action.
 */
public abstract class BaseActivity extends AppCompatActivity implements TimerDialogFragment.FragmentInterface {

    private ImageView mImageView;
    private TextView mDescriptionTV;
    private ImageButton mPlayStopMainIB;
    /**
     * Assigned only in onCreateOptionsMenu, so the handleAlarm methods depend on the menu having
     * been created first.
     */
    private MenuItem mAlarmMenuItem;
    private LinearLayout mCastView;
    private View mPlayerView;
    /**
     * Cleared in onAdLeftApplication. When it is false, the ad listener skips the delayed
     * navigation, and navigateToPlayerScreen does not open the records screen for a recorded
     * stream.
     */
    protected boolean mShouldNavigateAfterAd = true;

    /**
     * Last alarm time reported by the session, in epoch milliseconds. It is passed to the timer
     * dialog so the dialog can show the current alarm.
     */
    protected long mAlarmTime;

    // When the station data isn't initialized, restart from the splash screen and end this process
    // so the initialization can run again.
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!StationManager.getInstance().isInitialized()) {
            navigateToSplashScreen();
            Runtime.getRuntime().exit(0);
        }
    }

    @Override
    protected void onStart() {
        // Checks if the session is timed out or not.
        if(StationManager.getInstance().isSessionTimedOut()) {
            LogUtil.d("BaseActivity","session timed out");
            // The splash screen is started in a fresh, cleared task, but super.onStart still runs
            // and this activity is not finished here.
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.app_menu, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.menu_cast);
        mAlarmMenuItem = menu.findItem(R.id.menu_alarm);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_alarm) {
            // The chosen delay or a cancellation returns asynchronously through the
            // FragmentInterface callbacks below.
            TimerDialogFragment.newInstance(mAlarmTime).show(getSupportFragmentManager(), TimerDialogFragment.class.getSimpleName());
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimerSelected(int delay) {
        AnalyticsLogger.logEventAlarmSet(this);
        Bundle bundle = new Bundle();
        bundle.putInt("com.telvatro.radiolite.alarm_time_delay", delay);
        // Only the delay is sent. The session later reports the resulting alarm time through
        // extras, which a subclass passes to handleAlarmBlack or handleAlarmWhite.
        MediaControllerCompat.getMediaController(BaseActivity.this).getTransportControls().sendCustomAction("com.telvatro.radiolite.set-alarm", bundle);
    }

    @Override
    public void onTimerCancelled() {
        AnalyticsLogger.logEventAlarmCancelled(this);
        MediaControllerCompat.getMediaController(BaseActivity.this).getTransportControls().sendCustomAction("com.telvatro.radiolite.cancel-alarm", null);
    }

    protected void showPlayerErrorDialog() {
        AlertDialog.Builder builder;
        // From Lollipop on, the dialog uses the Material light alert theme. Earlier versions use
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.heads_up)
                .setMessage(R.string.station_not_reachable_detail_message)
                .setPositiveButton(R.string.got_it_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming the error closes this screen as well as the dialog.
                        finish();
                    }
                })
                .show();
    }

    public void showRateUsDialog() {
        StationManager.Rating rating = StationManager.getInstance().isShowRateUs(this);
        // RATE_NEW shows the primary dialog and RATE_AGAIN the secondary one. The analytics flag
        // is true only for the new case, and every other rating shows nothing.
        switch (rating) {
            case RATE_AGAIN:
                AnalyticsLogger.logEventRateUsView(this, false);
                RateUsSecondaryDialog rateUsSecondaryDialog = new RateUsSecondaryDialog();
                rateUsSecondaryDialog.show(getSupportFragmentManager(), RateUsSecondaryDialog.class.getSimpleName());
                break;
            case RATE_NEW:
                AnalyticsLogger.logEventRateUsView(this, true);
                RateUsPrimaryDialog rateUsPrimaryDialog = new RateUsPrimaryDialog();
                rateUsPrimaryDialog.show(getSupportFragmentManager(), RateUsPrimaryDialog.class.getSimpleName());
                break;
            default:
                break;
        }
    }

    protected ImageView getMiniPlayerImageView() {
        return mImageView;
    }

    protected View getMiniPlayerView() {
        return mPlayerView;
    }

    protected void handleAlarmBlack(long time) {
        mAlarmTime = time;
        // The alarm counts as active only when its time is in the future. For example, a time of 0
        // or an expired alarm shows the add icon.
        boolean isTimeActive = time > System.currentTimeMillis();
        mAlarmMenuItem.setIcon(isTimeActive ? R.drawable.ic_alarm_on : R.drawable.ic_alarm_add);
    }

    /**
     * Same as handleAlarmBlack, but it uses the white icon set for light-on-dark toolbars.
     */
    protected void handleAlarmWhite(long time) {
        mAlarmTime = time;
        boolean isTimeActive = time > System.currentTimeMillis();
        mAlarmMenuItem.setIcon(isTimeActive ? R.drawable.ic_alarm_on_white : R.drawable.ic_alarm_add_white);
    }

    /**
     * Must run after setContentView and before the other mini player methods, because they all use
     * the views looked up here.
     */
    protected void setUpPlayerView() {
        mPlayerView         = findViewById(R.id.list_player_container);
        mImageView          = findViewById(R.id.list_player_iv);
        mDescriptionTV      = findViewById(R.id.list_player_tv);
        mPlayStopMainIB     = findViewById(R.id.list_player_ib);
        mCastView           = findViewById(R.id.list_player_ll_cast);

        mPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEventMiniPlayerBodyClicked(BaseActivity.this);
                // Tapping the bar either shows an interstitial, after which the listener
                // navigates, or goes straight to the player screen.
                if (isInterstitialAdReadyToShowUp()) {
                    showInterstitialAd();
                } else {
                    navigateToPlayerScreen();
                }
            }
        });

        mPlayStopMainIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the state code last written by updateUiWithPlayBackState.
                controlMediaStateMainButton((Integer) view.getTag());
            }
        });
    }

    protected void updatePlayerView() {
        Playable playable = StationManager.getInstance().getNowPlaying(this);
        // With nothing selected, the bar is hidden, and updateUiWithPlayBackState then returns
        // early while it stays GONE.
        if (playable == null) {
            mPlayerView.setVisibility(View.GONE);
            return;
        }

        mPlayerView.setVisibility(View.VISIBLE);
        // The URL stays empty for any playable type other than Podcast, Station or RadioRecord.
        String imageUrl = "";
        if (playable instanceof Podcast || playable instanceof Station) {
            imageUrl = ((Selectable) playable).getImageURL();
        } else if (playable instanceof RadioRecord) {
            imageUrl = ((RadioRecord) playable).getImageURL();
        }

        Glide.with(this)
                .load(imageUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(mImageView);

        // The bar is reset to a disabled "connecting" look. The next playback state from the
        // session enables it again.
        mDescriptionTV.setText(R.string.connecting);
        mPlayStopMainIB.setImageResource(R.drawable.ic_stop_disabled);
        mPlayStopMainIB.setEnabled(false);
    }

    protected void updatePlayerViewWithPlayerSession(boolean castingRequested, String deviceName) {
        if (castingRequested) {
            mCastView.setVisibility(View.VISIBLE);
            TextView nameTv = findViewById(R.id.list_player_tv_cast);
            nameTv.setText(getString(R.string.casting_to, deviceName));
        } else {
            mCastView.setVisibility(View.GONE);
        }
    }

    protected void updateUiWithPlayBackState(@NonNull  PlaybackStateCompat state) {
        // A hidden bar is left untouched, so switching tabs or screens does not update an
        // invisible player.
        if (mPlayerView.getVisibility() == View.GONE) return;
        int stateCode = state.getState();
        // Saved so the click listener can act on the state shown at the moment of the tap.
        mPlayStopMainIB.setTag(stateCode);

        switch (stateCode) {
            case PlaybackStateCompat.STATE_PLAYING:
                mPlayStopMainIB.setEnabled(true);
                StationManager stationManager = StationManager.getInstance();
                Playable playable = stationManager.getNowPlaying(this);
                mDescriptionTV.setText(StationUtil.getPlayableName(playable));
                // Podcasts and recordings can be paused, so they get a pause icon. Live streams
                // get a stop icon.
                if (stationManager.isNowPlayingAPodcastStream() || stationManager.isNowPlayingARecordedStream()) {
                    mPlayStopMainIB.setImageResource(R.drawable.ic_pause_vector_enabled);
                } else {
                    mPlayStopMainIB.setImageResource(R.drawable.ic_stop_vector_enabled);
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            // The position of default does not affect matching, so BUFFERING still reaches its own
            // case. Any state other than PLAYING or BUFFERING shows the play icon.
            default:
                mPlayStopMainIB.setEnabled(true);
                mDescriptionTV.setText(StationUtil.getPlayableName(StationManager.getInstance().getNowPlaying(this)));
                mPlayStopMainIB.setImageResource(R.drawable.ic_play_vector_enabled);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                mPlayStopMainIB.setEnabled(false);
                mDescriptionTV.setText(R.string.connecting_buffering);
                mPlayStopMainIB.setImageResource(R.drawable.ic_stop_vector_disabled);
                break;
        }
    }

    protected void controlMediaStateMainButton(int state) {
        AnalyticsLogger.logEventMiniPlayerPlayStopClicked(this);
        switch (state) {
            case PlaybackStateCompat.STATE_PAUSED:
                // A paused stream resumes through the session's custom action, and then the full
                // player opens without an ad check.
                MediaControllerCompat.getMediaController(this).getTransportControls().sendCustomAction("com.telvatro.radiolite.resume", null);
                navigateToPlayerScreen();
                break;

            case PlaybackStateCompat.STATE_PLAYING:
                StationManager stationManager = StationManager.getInstance();
                // This mirrors the icon choice in updateUiWithPlayBackState: pause for podcasts
                // and recordings, stop for live radio.
                if (stationManager.isNowPlayingAPodcastStream() || stationManager.isNowPlayingARecordedStream()) {
                    MediaControllerCompat.getMediaController(this).getTransportControls().pause();
                } else {
                    MediaControllerCompat.getMediaController(this).getTransportControls().stop();
                }
                break;

            default: {
                // Stopped, none and any other state start playback through the ad-or-navigate
                // path.
                handleOnPlayWithAdv();
            }
        }
    }

    public void handleSelectedPlayable(Playable playable) {
        // The cast requires every playable passed in to also be a Selectable.
        Crashlytics.setString("playable_code", ((Selectable)playable).getCode());
        StationManager.getInstance().setSelectedPlayable(this, playable);
        if (playable instanceof Station) {
            Station station = (Station) playable;
            // A toast warns the user only when the station needs a custom user agent and a cast
            // session is connected.
            if (StationUtil.isUserAgentExistsForRadio(station)) {
                if (isCastSession()) {
                    Toast.makeText(this, R.string.disconnect_from_chromecast, Toast.LENGTH_LONG).show();
                }
            }
            AnalyticsLogger.logEventRadioSelected(this, station.getCode());
        } else if (playable instanceof Podcast) {
            Podcast podcast = (Podcast) playable;
            AnalyticsLogger.logEventPodcastSelected(this, podcast.getCode());
        }

        // The selection is stored in StationManager before play is sent, so the session can find
        // what to play.
        handleOnPlayWithAdv();
    }

    /**
     * Unlike handleOnPlayWithAdv, play is sent even when no ad is shown, and nothing navigates
     * here. If an ad is shown, though, its listener still navigates on close while
     * mShouldNavigateAfterAd is true.
     */
    protected void handlePlayWithAdWithoutNavigation() {
        if (isInterstitialAdReadyToShowUp()) {
            showInterstitialAd();
        }
        MediaControllerCompat.getMediaController(this).getTransportControls().play();
    }

    private void handleOnPlayWithAdv() {
        // Any exception from the play call is logged, so the ad-or-navigate step still runs.
        try {
            MediaControllerCompat.getMediaController(this).getTransportControls().play();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (isInterstitialAdReadyToShowUp()) {
            showInterstitialAd();
        } else {
            navigateToPlayerScreen();
        }
    }

    /**
     * Navigates the user to the player page according to the current playable.
     */
    private void navigateToPlayerScreen() {
        StationManager stationManager = StationManager.getInstance();
        Intent intent;
        // A recorded stream always returns here, whether or not the records screen was opened.
        if (stationManager.isNowPlayingARecordedStream()) {
            if (mShouldNavigateAfterAd) {
                intent = new Intent(this, RecordsActivity.class);
                startActivity(intent);
            }
            return;
        }

        if (stationManager.isNowPlayingAPodcastStream()) {
            intent = new Intent(this, Mp3PlayerActivity.class);
        } else {
            intent = new Intent(this, RadioPlayerActivity.class);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The mini player image is the shared element, under the transition name from
                // trans_anim_id. If the animation cannot be set up, the plain start in the catch
                // is used.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this, mImageView, getString(R.string.trans_anim_id));
                startActivity(intent, options.toBundle());
            } catch (Exception ignored) {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
    }

    private boolean isInterstitialAdReadyToShowUp() {
        // With no ad loaded, or for a rewarded user, StationManager is notified through
        // adStationChanged and no ad is shown. Otherwise StationManager decides whether it is
        // time.
        if (!FullScreenAdManager.getInstance(getApplicationContext()).isLoaded() || AdMobManager.getInstance().isRewardedUser(this)) {
            StationManager.getInstance().adStationChanged(this);
            return false;
        }

        return StationManager.getInstance().isTimeToShowFullScreenAd(this);
    }

    private void showInterstitialAd() {
        FullScreenAdListener listener = new FullScreenAdListener();
        // Navigation after the ad is handled by the listener, not by the caller.
        FullScreenAdManager.getInstance(getApplicationContext()).show(listener);
    }

    protected boolean isCastSession() {
        boolean isCastSession = false;
        try {
            CastContext castContext = CastContext.getSharedInstance(this);
            CastSession session = castContext.getSessionManager().getCurrentCastSession();
            // This is true only for a session that exists and is connected. Any exception from the
            // cast framework is logged and treated as no session.
            isCastSession = session != null && session.isConnected();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return isCastSession;
    }

    /**
     * Navigates to the splash screen in a new, cleared task.
     */
    private void navigateToSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Both ways of leaving the ad end in playNavigate. Leaving the app first clears
     * mShouldNavigateAfterAd, so the player screen is not opened behind the user's back.
     */
    private class FullScreenAdListener extends AdListener {

        @Override
        public void onAdLeftApplication() {
            mShouldNavigateAfterAd = false;
            playNavigate();
        }

        @Override
        public void onAdClosed() {
            playNavigate();
        }

        private void playNavigate() {
            // The ad is reloaded on every exit so the next check can find a loaded ad.
            FullScreenAdManager.getInstance(getApplicationContext()).reload();
            if (mShouldNavigateAfterAd) {
                // Navigation is postponed briefly so it happens after the ad has been dismissed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateToPlayerScreen();
                    }
                }, 100);
            }
        }
    }
}
