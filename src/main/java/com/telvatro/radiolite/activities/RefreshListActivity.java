/*
 * Shows a three-column grid of favorite stations, recently played stations or favorite podcasts,
 * chosen by a category string passed in the launch intent. The category picks both the toolbar
 * title and the data source in onCreate, and onStart reloads the same source on every start after
 * the first, so changes made on other screens appear on return. A MediaBrowserCompat connection to
 * RadioService keeps the mini player in step with playback: it is connected in onStart and
 * released in onStop. Tapping a station plays it through the base class; tapping a podcast opens
 * its detail screen.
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
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;

import java.util.List;

public class RefreshListActivity extends BaseActivity implements SelectableListAdapter.Listener{

    private static final String LOG_TAG = RefreshListActivity.class.getSimpleName();
    /**
     * Intent key under which openActivity stores the category.
     */
    private static final String INTENT_EXTRA = "intent_extra";
    /**
     * These three values are the only categories that get a title and a list.
     */
    public static final String RADIO_RECENTS = "RADIO_RECENTS";
    public static final String RADIO_FAVORITES = "RADIO_FAVORITES";
    public static final String PODCASTS_FAVORITES = "PODCASTS_FAVORITES";
    
    private MediaBrowserCompat mMediaBrowser;
    private SelectableListAdapter mAdapter;
    private String category;
    /**
     * False on the first onStart, so the list built in onCreate is not reloaded at once. Example:
     * the first onStart only sets it true; after the user goes to a detail screen and back, onStop
     * then onStart reload the list.
     */
    private boolean mRefreshRecentList;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectable_list);

        // Browser for the session in RadioService; the connection callback fires after connect()
        // in onStart.
        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks,
                null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setUpPlayerView();

        // A missing or unknown category returns before setUpRecyclerView, so mAdapter stays null.
        // The matching branch in onStart also returns before touching it.
        category = getIntent().getStringExtra(INTENT_EXTRA);
        List<? extends Selectable> displayList = null;
        if (RADIO_FAVORITES.equals(category)) {
            getSupportActionBar().setTitle(R.string.favorites);
            displayList = RadioManager.getInstance().getAllFavoritesToDisplay(this);
        } else if (RADIO_RECENTS.equals(category)) {
            getSupportActionBar().setTitle(R.string.recently_played);
            displayList = RadioManager.getInstance().getRecentlySelectedRadiosForDisplay(this);
        } else if (PODCASTS_FAVORITES.equals(category)) {
            getSupportActionBar().setTitle(R.string.favorites);
            displayList = PodcastManager.getInstance().getAllFavoritesToDisplay(this);
        } else {
            return;
        }
        setUpRecyclerView(displayList);
    }


    @Override
    protected void onStart() {
        super.onStart();
        updatePlayerView();
        mMediaBrowser.connect();

        // The same category choice as in onCreate, minus the title, feeding the adapter's overload
        // that takes the new list.
        if (mRefreshRecentList) {
            List<? extends Selectable> displayList = null;
            if (RADIO_FAVORITES.equals(category)) {
                displayList = RadioManager.getInstance().getAllFavoritesToDisplay(this);
            } else if (RADIO_RECENTS.equals(category)) {
                displayList = RadioManager.getInstance().getRecentlySelectedRadiosForDisplay(this);
            } else if (PODCASTS_FAVORITES.equals(category)) {
                displayList = PodcastManager.getInstance().getAllFavoritesToDisplay(this);
            } else {
                return;
            }
            mAdapter.notifyDataSetChanged(displayList);

        } else {
            mRefreshRecentList = true;
        }
    }


    @Override
    public void onStop() {
        // A controller is set only after a successful onConnected, hence the null check.
        // Unregistering comes before the disconnect.
        if (MediaControllerCompat.getMediaController(RefreshListActivity.this) != null) {
            MediaControllerCompat.getMediaController(RefreshListActivity.this).unregisterCallback(controllerCallback);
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
                                RefreshListActivity.this, // Context
                                token);
                        // Save the controller
                        MediaControllerCompat.setMediaController(RefreshListActivity.this, mediaController);

                        mediaController.registerCallback(controllerCallback);
                        // Sent after registering, so controllerCallback already sees any changes
                        // that follow.
                        mediaController.getTransportControls().sendCustomAction( "com.telvatro.radiolite.media-registered", null);
                        // Applies the state at connect time, since the callback reports only later
                        // changes.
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
                    // The cast flag is checked before the alarm status; a bundle with both keys
                    // updates only the cast view.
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



    private void setUpRecyclerView(List<? extends Selectable> displayList) {

        RecyclerView recyclerView = findViewById(R.id.selectable_list_rv);

        recyclerView.setHasFixedSize(true);

        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new SelectableListAdapter(this, displayList, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        // Selectables that are neither a Station nor a PodcastHead are ignored.
        if (selectable instanceof Station){
            handleSelectedPlayable((Station) selectable);
        } else if(selectable instanceof PodcastHead){
            PodcastDetailActivity.openActivity(this, (PodcastHead) selectable);
        }
    }


    /**
     * Starts this screen for one of the three category constants.
     */
    public static void openActivity(Context context, String category){
        Intent intent = new Intent(context, RefreshListActivity.class);
        intent.putExtra(INTENT_EXTRA, category);
        context.startActivity(intent);
    }

}
