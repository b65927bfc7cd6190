/*
 * Hosts a search screen and keeps a media controller for RadioService while the screen is visible.
 * onCreate builds the browser, adds one of two search fragments chosen by an intent extra, and
 * sets up the mini player. onStart refreshes the player view and then connects. Once connected,
 * the callback installs a controller on the activity, registers controllerCallback and pushes the
 * current playback state to the player view. controllerCallback then forwards later state and
 * extras changes to the player-view methods of the base class until onStop unregisters it and
 * disconnects.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.PodcastSearchFragment;
import com.telvatro.radiolite.fragments.StationSearchFragment;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;

/**
 * Hosts the station search, or the podcast search when opened through openActivity with true. A
 * chosen station plays through the service; a chosen podcast opens its detail screen. The mini
 * player shows what is playing.
 */
public class SearchActivity extends BaseActivity {

    private static final String LOG_TAG = SearchActivity.class.getSimpleName();
    /**
     * Only openActivity writes this extra, and onCreate reads it with a default of false, so an
     * intent that lacks it opens the station search.
     */
    private static final String EXTRA_IS_PODCAST = "extra_is_podcast";

    private MediaBrowserCompat mMediaBrowser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_search_for_result);
        getSupportActionBar().setTitle(R.string.search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Connected in onStart and disconnected in onStop; a selected station needs the controller
        // to play, and the mini player follows its state.
        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks,
                null);

        Fragment fragment;
        String tag;
        if (getIntent().getBooleanExtra(EXTRA_IS_PODCAST, false)) {
            fragment = new PodcastSearchFragment();
            // Any arguments make the podcast search expand its search view.
            fragment.setArguments(new Bundle());
            tag = PodcastSearchFragment.class.getSimpleName();
        } else {
            // The favorites screen passes true as the second flag and there taps mark favorites;
            // here that flag is false, so the same fragment is used for a plain search.
            fragment = StationSearchFragment.newInstance(true, false);
            tag = StationSearchFragment.class.getSimpleName();
        }

        // The fragment is tagged with its class's simple name, which is the same tag the favorites
        // screen uses for the station search.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.search_fl_container, fragment, tag)
                .commit();
        // The player view is set up once here; onStart only refreshes it, so this must run before
        // the first onStart.
        setUpPlayerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is refreshed before connect, so the mini player has content before any
        // controller exists; the state read in onConnected then replaces it.
        updatePlayerView();
        mMediaBrowser.connect();
    }

    @Override
    public void onStop() {
        // The controller is null if onConnected never ran.
        if (MediaControllerCompat.getMediaController(SearchActivity.this) != null) {
            // Unregistering before disconnect stops state updates from reaching the player view of
            // a stopped screen.
            MediaControllerCompat.getMediaController(SearchActivity.this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
        super.onStop();
    }

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // The session token is only available once the browser has connected, which is
                    // why the controller is built here and not in onCreate.
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                    try {
                        MediaControllerCompat mediaController = new MediaControllerCompat(
                                SearchActivity.this, token);
                        MediaControllerCompat.setMediaController(SearchActivity.this, mediaController);
                        // Registered before the state is read so no change is missed.
                        mediaController.registerCallback(controllerCallback);
                        // The service is told that a controller is attached through a custom
                        // action before the current state is pushed to the view.
                        mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.media-registered", null);
                        updateUiWithPlayBackState(mediaController.getPlaybackState());
                    } catch (RemoteException e) {
                        // If the controller cannot be built, only a log entry is written; no
                        // controller is set, so onStop finds null and skips unregistering.
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };

    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updateUiWithPlayBackState(state);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    // The cast-session key takes priority over the alarm status.
                    if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                        if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                            // The device name is passed only while a cast session is active; an
                            // ended session passes null.
                            updatePlayerViewWithPlayerSession(true, extras.getString("com.telvatro.radiolite.cast-device-name"));
                        } else {
                            updatePlayerViewWithPlayerSession(false, null);
                        }
                    } else if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                        // The alarm status is read as a long and handed on unchanged.
                        handleAlarmBlack(extras.getLong("com.telvatro.radiolite.alarm-status"));
                    }
                }
            };

    /**
     * Pass false for the station search and true for the podcast search.
     */
    public static void openActivity(Context context, boolean isPodcast) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_IS_PODCAST, isPodcast);
        context.startActivity(intent);
    }
}
