/*
 * Shows the station that is playing now and controls its playback through the media session that
 * RadioService hosts. onCreate builds a MediaBrowserCompat, onStart connects it, and onConnected
 * creates a MediaControllerCompat, binds it to the activity, registers controllerCallback and
 * draws the session's current state; onStop undoes this in reverse. Every playback state goes
 * through updateUiWithPlayBackState, which stores that state as the tag of both buttons, so the
 * click handlers know which transport action to send. Session extras drive the alarm, error, cast
 * and live-offset displays, and the station itself is read from StationManager's now-playing
 * Playable.
 */
package com.telvatro.radiolite.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.NextFromFavoriteDialog;
import com.telvatro.radiolite.fragments.RecordDialogFragment;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.AdUtil;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.StationUtil;

/**
 * Implements RecordDialogFragment.Listener so the recording panel, added in showRecordDialog, can
 * ask to close itself (onRecViewClose) or to close the whole player (onFinishActivity).
 */
public class RadioPlayerActivity extends BaseActivity implements RecordDialogFragment.Listener
{
    private static final String LOG_TAG = "RadioPlayerActivity";

    private ImageView mMainImage;
    /**
     * Station drawn by the last setUpViews call; onStart compares it by reference with
     * StationManager's now-playing value to decide whether to redraw.
     */
    private Station mNowPlayingRadio;
    private TextView mStationName;
    private TextView mDescriptionTV;
    private LinearLayout mCastContainer;
    /**
     * The tag of this button and of mPauseStopSecIB always holds the PlaybackStateCompat int that
     * updateUiWithPlayBackState last drew them for.
     */
    private ImageButton mPlayStopMainIB;
    private ImageButton mPauseStopSecIB;
    private MediaBrowserCompat mMediaBrowser;
    private ProgressBar mProgressBar;
    private ImageButton mLikeIB;
    private TextView mLiveTV;
    private TextView mDotTV;
    /**
     * Set in onDestroy so the delayed banner runnable posted in onCreate does nothing once the
     * activity is gone.
     */
    private boolean mIsDestroyed;
    /**
     * Created lazily by animateTapToGoLive, reused on later calls, and cancelled in onStop.
     */
    private ValueAnimator mValueAnimator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_player);
        getSupportActionBar().setTitle(R.string.now_playing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Built once here but connected only in onStart and disconnected in onStop; the null
        // argument passes no root hints.
        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks, null
        );
        // Views must be found before setUpViews writes into them; setUpViews may call finish and
        // return early when the now-playing item is not a Station.
        initializeViews();
        setUpViews();
        mShouldNavigateAfterAd = false;

        // Load the banner after a short delay.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The Handler is created on the main thread, so this runs there 3000 ms after
                // onCreate; the runnable is never removed, which is why mIsDestroyed is checked
                // before touching the view.
                LinearLayout adView = findViewById(R.id.player_main_ad_view);
                if (adView != null && !mIsDestroyed)
                {
                    // Clears any earlier content so the banner is not added on top of an existing
                    // one.
                    adView.removeAllViews();
                    AdUtil.showAndLoadSpecialBanner(adView);
                }
            }
        }, 3000);
    }

    @Override
    protected void onDestroy()
    {
        // Set before super.onDestroy so a pending banner runnable sees it however the two
        // interleave on the main thread.
        mIsDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reference comparison: if another station became now-playing while this screen was
        // stopped, the views are redrawn (or the screen finishes when it is no longer a Station).
        if (mNowPlayingRadio != StationManager.getInstance().getNowPlaying(RadioPlayerActivity.this))
        {
            setUpViews();
        }
        // Connecting is asynchronous; controllerCallback is registered only once onConnected runs.
        mMediaBrowser.connect();
    }

    @Override
    public void onStop()
    {
        // The controller is null when the connection never completed, so unregistering is guarded.
        if (MediaControllerCompat.getMediaController(RadioPlayerActivity.this) != null)
        {
            MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                    .unregisterCallback(controllerCallback);
        }
        // Disconnect comes after unregistering so no callback arrives on a half-torn-down
        // controller.
        mMediaBrowser.disconnect();
        // The endless "go live" pulse stops with the screen. onConnected starts it again when the
        // player is still paused or behind live.
        if (mValueAnimator != null)
        {
            mValueAnimator.cancel();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Both items must exist in the menu inflated by the superclass, since findItem results are
        // used without a null check.
        menu.findItem(R.id.menu_alarm).setIcon(R.drawable.ic_alarm_add_white);
        menu.findItem(R.id.menu_settings).setVisible(false);
        return true;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Below Lollipop the exit animation is overridden right after finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            overridePendingTransition(R.anim.hold, R.anim.slide_in_down);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The panel is looked up by the class simple name, the same tag showRecordDialog adds it
        // with.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                RecordDialogFragment.class.getSimpleName());
        if (fragment != null)
        {
            // Back during a recording only shows a toast, leaving both the panel and the screen
            // open.
            if (((RecordDialogFragment) fragment).isCurrentlyRecording())
            {
                Toast.makeText(RadioPlayerActivity.this, R.string.recording_in_progress,
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                // When not recording, Back closes only the recording panel, not the activity.
                onRecViewClose();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onRecViewClose()
    {
        // Removes the fragment added under the class-name tag and hides the frame that
        // showRecordDialog made visible.
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager()
                        .findFragmentByTag(RecordDialogFragment.class.getSimpleName()))
                .commit();
        findViewById(R.id.radio_player_fl_frame).setVisibility(View.GONE);
    }

    @Override
    public void onFinishActivity()
    {
        finish();
    }

    /**
     * Registered in onConnected and unregistered in onStop, so session updates reach the UI only
     * while the activity is started.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback()
            {

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state)
                {
                    LogUtil.d(LOG_TAG, "controllerCallback#onPlaybackStateChanged() - " +
                            state.getState());
                    updateUiWithPlayBackState(state.getState());
                }

                @Override
                public void onExtrasChanged(Bundle extras)
                {
                    // Keys are tested in a fixed order and only the first one present is handled;
                    // a bundle holding both alarm-status and current_stream_time updates only the
                    // alarm.
                    LogUtil.d(LOG_TAG, "controllerCallback#onExtrasChanged()");
                    // check if the trigger is from remote alarm
                    if (extras.containsKey("com.telvatro.radiolite.alarm-status"))
                    {
                        handleAlarmWhite(extras.getLong("com.telvatro.radiolite.alarm-status"));
                    }
                    else if (extras.containsKey("com.telvatro.radiolite.player-timeout"))
                    {
                        handleMediaPlayerError(extras.getString("com.telvatro.radiolite.player-timeout"));
                    }
                    else if (extras.containsKey("com.telvatro.radiolite.cast-session"))
                    {
                        // True shows the cast container with the device name and hides the live
                        // label and dot; false restores them.
                        if (extras.getBoolean("com.telvatro.radiolite.cast-session"))
                        {
                            managePlayerSessionUI(true,
                                    extras.getString("com.telvatro.radiolite.cast-device-name"));
                        }
                        else
                        {
                            managePlayerSessionUI(false, null);
                        }
                    }
                    else if (extras.containsKey("com.telvatro.radiolite.current_stream_time"))
                    {
                        // Bundle.getInt returns 0 for a missing key, so a bundle without
                        // total_time_from_play reports a total of 0.
                        updateStreamStatus(
                                extras.getInt("com.telvatro.radiolite.current_stream_time"),
                                extras.getInt("com.telvatro.radiolite.total_time_from_play")
                        );
                    }
                    else if (extras.containsKey("com.telvatro.radiolite.stream_casting"))
                    {
                        // Streaming through cast: show full progress.
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setProgress(100);
                    }
                    else if (extras
                            .getBoolean("com.telvatro.radiolite.STATION_CHANGED", false))
                    {
                        setUpViews();
                    }
                }
            };

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback()
            {
                @Override
                public void onConnected()
                {
                    // The session token exists only once the browser has connected, which is why
                    // the controller is built here.
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                    MediaControllerCompat mediaController;
                    try
                    {
                        mediaController = new MediaControllerCompat(RadioPlayerActivity.this, token);
                        // Binding the controller to the activity is what lets the click handlers
                        // and redraws fetch it later with getMediaController.
                        MediaControllerCompat.setMediaController(RadioPlayerActivity.this,
                                mediaController);
                        // The callback is registered before the custom action so any change the
                        // service pushes in reply is received.
                        mediaController.registerCallback(controllerCallback);
                        // Notify the service that the controller is registered.
                        mediaController.getTransportControls()
                                .sendCustomAction("com.telvatro.radiolite.media-registered", null);
                        // A station without a stream URL is drawn as ERROR whatever state the
                        // service reports, which leaves only Play enabled.
                        if (TextUtils.isEmpty(mNowPlayingRadio.getStreamURL()))
                        {
                            // Can not play this station, disable play options.
                            updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
                        }
                        else
                        {
                            // Otherwise the session's current state replaces the provisional
                            // BUFFERING or ERROR drawn by setUpViews.
                            updateUiWithPlayBackState(
                                    mediaController.getPlaybackState().getState());
                        }
                    }
                    catch (RemoteException e)
                    {
                        // A failure is only logged; the UI keeps whatever setUpViews drew.
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };

    /**
     * Finds the views once and wires every click listener; each listener reads the button tag or
     * the station at click time, not at wiring time.
     */
    private void initializeViews()
    {
        mMainImage = findViewById(R.id.player_main_iv);
        mStationName = findViewById(R.id.player_station_name_tv);
        mDescriptionTV = findViewById(R.id.player_station_description_tv);
        mCastContainer = findViewById(R.id.player_ll_cast);
        mPlayStopMainIB = findViewById(R.id.player_play_stop_ib);
        mPlayStopMainIB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Casts the tag to int; setUpViews runs right after this method and sets the tag
                // through updateUiWithPlayBackState before any click can happen.
                controlMediaStateMainButton((int) v.getTag());
            }
        });
        mPauseStopSecIB = findViewById(R.id.player_pause_stop_ib);
        mPauseStopSecIB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                controlMediaStateSecButton((int) v.getTag());
            }
        });
        mProgressBar = findViewById(R.id.player_loading_pb);
        mDotTV = findViewById(R.id.player_live_dot_tv);
        mLiveTV = findViewById(R.id.player_live_tv);
        mLiveTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The label text doubles as state: only while animateTapToGoLive has set it to
                // go_live does a tap ask the service to jump to live; on live a tap does nothing.
                if (mLiveTV.getText().toString().equals(getString(R.string.go_live)))
                {
                    AnalyticsLogger.logEventTapToGoLive(RadioPlayerActivity.this);
                    MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                            .getTransportControls()
                            .sendCustomAction("com.telvatro.radiolite.stream_go_live", null);
                }
            }
        });
        findViewById(R.id.player_next_ib).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // While StationManager allows the configuration dialog, the press opens it and is
                // consumed without changing the station.
                if (handleFirstTimeShowNextDialog()) return;

                AnalyticsLogger.logEventPlayNextStation(RadioPlayerActivity.this);
                Station nextStation = StationManager
                        .getInstance().getNextStation(RadioPlayerActivity.this);
                handleNewStation(nextStation);
            }
        });
        findViewById(R.id.player_previous_ib).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same gate as Next: the first press may open the dialog instead of moving back.
                if (handleFirstTimeShowNextDialog()) return;

                AnalyticsLogger.logEventPlayPreviousStation(RadioPlayerActivity.this);
                Station previousStation = StationManager
                        .getInstance().getPreviousStation(RadioPlayerActivity.this);
                handleNewStation(previousStation);
            }
        });
        mLikeIB = findViewById(R.id.player_like_ib);
        mLikeIB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The favorite flag is read before toggling, and the icon shows the new value: a
                // favorite (isFav true) gets ic_like and is stored as false.
                boolean isFav = RadioManager.getInstance().isRadioSetAsFavorite(v.getContext(),
                        mNowPlayingRadio);

                if (isFav)
                {
                    ((ImageButton) v).setImageResource(R.drawable.ic_like);
                    Toast.makeText(v.getContext(), R.string.removed_from_your_list,
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    ((ImageButton) v).setImageResource(R.drawable.ic_liked);
                    Toast.makeText(v.getContext(), R.string.added_to_your_fav_list,
                            Toast.LENGTH_LONG).show();
                }
                AnalyticsLogger.logEventStationFavoriteSetTo(RadioPlayerActivity.this);
                RadioManager.getInstance().setRadioAsFavorite(v.getContext(), mNowPlayingRadio, !isFav);
                // Once more than one favorite exists, the configuration dialog is offered; the
                // return value is ignored here because nothing else is skipped.
                if (RadioManager.getInstance().getAllFavoritesToDisplay(v.getContext()).size() > 1)
                {
                    handleFirstTimeShowNextDialog();
                }
            }
        });
        findViewById(R.id.player_record_ib).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRecordDialog();
            }
        });
    }

    /**
     * Returns true only when the dialog was shown, so callers can stop; StationManager decides
     * whether it may be shown.
     */
    private boolean handleFirstTimeShowNextDialog()
    {
        if (StationManager.getInstance()
                .canShowNextSelectionConfigDialog(RadioPlayerActivity.this))
        {
            new NextFromFavoriteDialog().show(getSupportFragmentManager(),
                    NextFromFavoriteDialog.class.getSimpleName());
            return true;
        }
        return false;
    }

    /**
     * Loads the now-playing station into the views and draws a provisional state until the session
     * reports the real one.
     */
    private void setUpViews()
    {
        Playable currentPlayable = StationManager.getInstance().getNowPlaying(this);
        if (currentPlayable instanceof Station)
        {
            mNowPlayingRadio = (Station) currentPlayable;
        }
        else
        {
            // Finishes and returns so no view is filled from a Playable that is not a Station.
            finish();
            return;
        }

        // The placeholder shows until the image loads; DiskCacheStrategy.DATA caches the
        // downloaded source data.
        Glide.with(this)
                .load(mNowPlayingRadio.getImageURL())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.bg_player_default_image)
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(mMainImage);
        mStationName.setText(mNowPlayingRadio.getName());
        // An empty or null stream URL marks the station unplayable: ERROR enables Play and
        // disables Stop.
        if (TextUtils.isEmpty(mNowPlayingRadio.getStreamURL()))
        {
            updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
        }
        else
        {
            // BUFFERING stands in until the controller callback or onConnected reports the
            // session's state.
            updateUiWithPlayBackState(PlaybackStateCompat.STATE_BUFFERING);
        }
        mLikeIB.setImageResource(
                RadioManager.getInstance().isRadioSetAsFavorite(this, mNowPlayingRadio)
                        ? R.drawable.ic_liked
                        : R.drawable.ic_like);
    }

    private void showRecordDialog()
    {
        // Recording writes to external storage, so the panel is not opened when it is not
        // writable.
        if (!CacheUtil.isExternalStorageWritable())
        {
            Toast.makeText(RadioPlayerActivity.this, R.string.insufficient_storage_to_record,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The frame is made visible before the fragment is added into it; onRecViewClose hides it
        // again.
        findViewById(R.id.radio_player_fl_frame).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.radio_player_fl_frame, new RecordDialogFragment(),
                        RecordDialogFragment.class.getSimpleName())
                .commit();
    }

    private void handleNewStation(Station station)
    {
        // The station is stored as a temporary selection, and setUpViews then redraws from
        // StationManager's now-playing value.
        StationManager.getInstance().setTemporaryPlayableSelected(station);
        setUpViews(); // Update the UI to set up the newly selected station
        // With a user agent set for the station during a cast session, the user is only warned;
        // the play step below still runs.
        if (StationUtil.isUserAgentExistsForRadio(station) && isCastSession())
        {
            // Can not play, disconnect from cast session.
            Toast.makeText(RadioPlayerActivity.this, R.string.disconnect_from_chromecast,
                    Toast.LENGTH_LONG).show();
        }
        handlePlayWithAdWithoutNavigation();
    }

    /**
     * STOPPED, NONE and ERROR start playback, PAUSED sends the custom resume action, and PLAYING
     * stops.
     */
    @Override
    protected void controlMediaStateMainButton(int currentPlaybackState)
    {
        AnalyticsLogger.logEventPlayerMainControl(RadioPlayerActivity.this);
        // The argument is the tag drawn by the last redraw, not a fresh query; any other tag
        // value, such as BUFFERING, sends nothing.
        switch (currentPlaybackState)
        {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
            {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                        .getTransportControls().play();
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED:
            {
                // resume button on this mode enabled, so take care of resuming it.
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                        .getTransportControls()
                        .sendCustomAction("com.telvatro.radiolite.resume", null);
                break;
            }
            case PlaybackStateCompat.STATE_PLAYING:
            {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                        .getTransportControls().stop();
                break;
            }
        }
    }

    /**
     * PAUSED and BUFFERING stop, PLAYING pauses; the ERROR and default redraws disable this
     * button, and their tags match no case.
     */
    private void controlMediaStateSecButton(int currentPlaybackState)
    {
        AnalyticsLogger.logEventPlayerSecondaryControl(RadioPlayerActivity.this);
        switch (currentPlaybackState)
        {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_BUFFERING:
            {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                        .getTransportControls().stop();
                break;
            }
            case PlaybackStateCompat.STATE_PLAYING:
            {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                        .getTransportControls().pause();
                break;
            }
        }
    }

    /**
     * Central redraw: each branch sets enabled flag, icon and tag of both buttons together, so the
     * tag always matches what the icon offers.
     */
    private void updateUiWithPlayBackState(int state)
    {
        switch (state)
        {
            // Catches STOPPED, NONE and any state without its own case; like ERROR, but the
            // station description is restored instead of an error text.
            default:
            {
                mDotTV.setTextColor(ContextCompat.getColor(RadioPlayerActivity.this,
                        android.R.color.darker_gray));
                cancelAnimateToLive();
                mProgressBar.setIndeterminate(false);
                mProgressBar.setProgress(0);
                mDescriptionTV.setText(mNowPlayingRadio.getDescription());
                mPlayStopMainIB.setEnabled(true);
                // Click on Play: should attempt to play using PLAY button as state.
                mPlayStopMainIB.setImageResource(R.drawable.ic_play_enabled);
                // A STOPPED or NONE tag makes the main click send play().
                mPlayStopMainIB.setTag(state);
                mPauseStopSecIB.setEnabled(false);
                // Click on Stop: should not attempt to stop, so use disabled STOP
                mPauseStopSecIB.setImageResource(R.drawable.ic_stop_disabled);
                mPauseStopSecIB.setTag(state);
                break;
            }
            // PLAYING leaves the dot colour and the live label unchanged; updateStreamStatus sets
            // them from later extras.
            case PlaybackStateCompat.STATE_PLAYING:
            {

                mProgressBar.setIndeterminate(false);
                mDescriptionTV.setText(mNowPlayingRadio.getDescription());
                mPlayStopMainIB.setEnabled(true);
                mPlayStopMainIB.setImageResource(R.drawable.ic_stop_enabled);
                mPlayStopMainIB.setTag(state);
                mPauseStopSecIB.setEnabled(true);
                mPauseStopSecIB.setImageResource(R.drawable.ic_pause_enabled);
                mPauseStopSecIB.setTag(state);
                // Each PLAYING redraw asks the service for stream status through this custom
                // action.
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                        .getTransportControls().sendCustomAction("com.telvatro.radiolite.stream-status", null);

                // Show rate us dialogue randomly.
                if (Math.random() > 0.2)
                {
                    showRateUsDialog();
                }
                break;
            }
            // PAUSED starts the go-live pulse; the main button shows Play, but its PAUSED tag
            // makes a click send the resume action instead of play().
            case PlaybackStateCompat.STATE_PAUSED:
            {
                mDotTV.setTextColor(ContextCompat.getColor(RadioPlayerActivity.this,
                        android.R.color.darker_gray));
                animateTapToGoLive();
                mProgressBar.setProgress(0);
                mPlayStopMainIB.setEnabled(true);
                mPlayStopMainIB.setImageResource(R.drawable.ic_play_enabled);
                mPlayStopMainIB.setTag(state);
                mPauseStopSecIB.setEnabled(true);
                mPauseStopSecIB.setImageResource(R.drawable.ic_stop_enabled);
                mPauseStopSecIB.setTag(state);
                break;
            }
            // While buffering the bar is indeterminate and the description shows the connecting
            // text.
            case PlaybackStateCompat.STATE_BUFFERING:
            {
                mDotTV.setTextColor(ContextCompat.getColor(RadioPlayerActivity.this,
                        android.R.color.darker_gray));
                cancelAnimateToLive();
                mProgressBar.setIndeterminate(true);
                mDescriptionTV.setTextColor(
                        ContextCompat.getColor(RadioPlayerActivity.this, R.color.player_action_enabled_bg));
                mDescriptionTV.setText(R.string.connecting_buffering);
                // The main button stays disabled while buffering.
                mPlayStopMainIB.setEnabled(false);
                mPlayStopMainIB.setImageResource(R.drawable.ic_pause_disabled);
                mPlayStopMainIB.setTag(state);
                // Stop stays enabled so buffering can be cancelled: controlMediaStateSecButton
                // stops on a BUFFERING tag.
                mPauseStopSecIB.setEnabled(true);
                mPauseStopSecIB.setImageResource(R.drawable.ic_stop_enabled);
                mPauseStopSecIB.setTag(state);
                break;
            }
            case PlaybackStateCompat.STATE_ERROR:
            {
                mDotTV.setTextColor(ContextCompat.getColor(RadioPlayerActivity.this,
                        android.R.color.darker_gray));
                // Ends any pulse so the label returns to live before the error text is shown.
                cancelAnimateToLive();
                mProgressBar.setIndeterminate(false);
                mProgressBar.setProgress(0);
                mDescriptionTV.setTextColor(ContextCompat.getColor(RadioPlayerActivity.this,
                        R.color.colorPrimary));
                mDescriptionTV.setText(R.string.station_not_reachable);
                mPlayStopMainIB.setEnabled(true);
                // Click on Play: should attempt to play using PLAY button as state.
                mPlayStopMainIB.setImageResource(R.drawable.ic_play_enabled);
                mPlayStopMainIB.setTag(state);
                mPauseStopSecIB.setEnabled(false);
                // Should not attempt to stop, so return disabled stop and disable click.
                mPauseStopSecIB.setImageResource(R.drawable.ic_stop_disabled);
                mPauseStopSecIB.setTag(state);
                break;
            }
        }
    }

    /**
     * Turns the live label into a pulsing go_live prompt; it is skipped while the label is hidden
     * for a cast session.
     */
    private void animateTapToGoLive()
    {

        if (mLiveTV.getVisibility() != View.VISIBLE)
        {
            // Cast device here
            return;
        }
        if (mValueAnimator == null)
        {
            // ArgbEvaluator blends the two colours; with REVERSE and INFINITE repeat, the colour
            // goes one way in 1200 ms and back in the next 1200 ms, indefinitely.
            mValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorPrimaryDark),
                    ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorPrimaryLight));
            mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.setDuration(1200);
        }
        else
        {
            // A reused animator is cancelled first so start below begins the pulse again from the
            // first colour.
            mValueAnimator.cancel();
        }
        // This text is what the live label's click listener compares against before sending
        // go-live.
        mLiveTV.setText(R.string.go_live);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                mLiveTV.setTextColor((Integer) animator.getAnimatedValue());
            }

        });
        mValueAnimator.start();
    }

    /**
     * Stops the pulse and shows the static live label; skipped while the label is hidden for a
     * cast session.
     */
    private void cancelAnimateToLive()
    {
        if (mLiveTV.getVisibility() != View.VISIBLE)
        {
            // Cast device here
            return;
        }
        if (mValueAnimator != null)
        {
            // end jumps to the final animated value, which the accent colour set next then
            // replaces.
            mValueAnimator.end();
        }
        mLiveTV.setTextColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorAccent));
        mLiveTV.setText(R.string.live);
    }

    /**
     * Compares position and total reported by the service. Example: current 30, total 50 gives
     * remaining 20, so grey dot, go-live pulse and progress 0; current 45, total 50 gives
     * remaining 5, so green dot, live label and progress 100.
     */
    private void updateStreamStatus(int current, int total)
    {
        int remaining = total - current;
        // A current of 0 always counts as live, and a remaining of exactly 10 also takes the live
        // branch because the test is strictly greater.
        if (current > 0 && remaining > 10)
        {
            mDotTV.setTextColor(ContextCompat.getColor(RadioPlayerActivity.this,
                    android.R.color.darker_gray));
            animateTapToGoLive();
        }
        else
        {
            mDotTV.setTextColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.green));
            cancelAnimateToLive();
        }
        mProgressBar.setIndeterminate(false);
        // The test here is strictly less, so remaining 10 shows live but with progress 0.
        if (remaining < 10)
        {
            mProgressBar.setProgress(100);
        }
        else
        {
            mProgressBar.setProgress(0);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the space of the live label and dot; the two animation methods
     * check this visibility and skip their work while casting.
     */
    private void managePlayerSessionUI(boolean showCast, String title)
    {
        if (showCast)
        {
            mLiveTV.setVisibility(View.INVISIBLE);
            mDotTV.setVisibility(View.INVISIBLE);
            mCastContainer.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.player_cast_tv)).setText(getString(R.string.casting_to, title));
        }
        else
        {
            mLiveTV.setVisibility(View.VISIBLE);
            mDotTV.setVisibility(View.VISIBLE);
            mCastContainer.setVisibility(View.GONE);
        }
    }

    private void handleMediaPlayerError(String error)
    {
        // Equality is tested on the literals, so a null error matches neither code; the error
        // dialog is shown for every value, null included.
        if ("PLAYER_ERROR_CAST".equals(error) || "PLAYER_ERROR_TIMEOUT_CAST".equals(error))
        {
            mDescriptionTV.setText(R.string.casting_failed);
        }
        showPlayerErrorDialog();
    }
}
