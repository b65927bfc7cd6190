/*
 * Shows a caller-supplied list of stations or podcasts in a three-column grid under a
 * caller-supplied title. openActivity stores the title and list in static fields before starting
 * the activity, and onCreate reads them, so this screen must be started through openActivity. A
 * MediaBrowserCompat connection to RadioService, made in onStart and released in onStop, keeps the
 * mini player in step with playback. Tapping a station plays it through the base class; tapping a
 * podcast opens its detail screen.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.SelectableListAdapter;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;

import java.util.List;

public class SelectableListActivity extends BaseActivity implements SelectableListAdapter.Listener{

    private static final String LOG_TAG = SelectableListActivity.class.getSimpleName();
    /**
     * Static, so a value is shared by every instance and replaced by each call to openActivity.
     */
    private static String DISPLAY_NAME;
    /**
     * Handed to the adapter unchanged in setUpRecyclerView; only openActivity assigns it.
     */
    private static List<? extends Selectable> DISPLAY_LIST;
    
    private MediaBrowserCompat mMediaBrowser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectable_list);

        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks,
                null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is set on the toolbar before it becomes the action bar.
        toolbar.setTitle(DISPLAY_NAME);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setUpRecyclerView();
        setUpPlayerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updatePlayerView();
        // Connects on every start. The session callbacks then take over updating the player view.
        mMediaBrowser.connect();
    }


    @Override
    public void onStop() {
        // Null until onConnected has stored a controller. Unregistering before the disconnect
        // stops updates to a stopped screen.
        if (MediaControllerCompat.getMediaController(SelectableListActivity.this) != null) {
            MediaControllerCompat.getMediaController(SelectableListActivity.this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
        super.onStop();
    }


    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // Get the token for the MediaSession
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                    try {
                        // Create a MediaControllerCompat
                        MediaControllerCompat mediaController = new MediaControllerCompat(
                                SelectableListActivity.this, // Context
                                token);
                        // Save the controller
                        MediaControllerCompat.setMediaController(SelectableListActivity.this, mediaController);

                        mediaController.registerCallback(controllerCallback);
                        // Sent after registering the callback, so any resulting state changes are
                        // observed.
                        mediaController.getTransportControls().sendCustomAction( "com.telvatro.radiolite.media-registered", null);
                        // Applies the state at connect time; later changes arrive via
                        // onPlaybackStateChanged.
                        updateUiWithPlayBackState(mediaController.getPlaybackState());
                    } catch (RemoteException e) {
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
                    // The cast flag wins over the alarm status when both keys are present.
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


    private void setUpRecyclerView() {

        RecyclerView recyclerView = findViewById(R.id.selectable_list_rv);
        recyclerView.setHasFixedSize(true);

        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        SelectableListAdapter adapter = new SelectableListAdapter(this, DISPLAY_LIST, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        // Any other Selectable type is ignored.
        if (selectable instanceof Station){
            handleSelectedPlayable((Station) selectable);
        } else if(selectable instanceof PodcastHead){
            PodcastDetailActivity.openActivity(this, (PodcastHead) selectable);
        }
    }

    public static void openActivity(Context context, String displayName, List<? extends Selectable> displayList){
        // The title and list must be in place before startActivity, because the new instance reads
        // them in onCreate.
        DISPLAY_NAME = displayName;
        DISPLAY_LIST = displayList;
        Intent intent = new Intent(context, SelectableListActivity.class);
        context.startActivity(intent);
    }
}
