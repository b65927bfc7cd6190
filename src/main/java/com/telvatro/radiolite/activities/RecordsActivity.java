/*
 * Lists the recorded radio files found by CacheUtil and lets the user play or delete each one,
 * while a mini player stays in step with the RadioService media session. onCreate builds the media
 * browser and the list, onStart connects it, and onConnected creates a controller, registers
 * controllerCallback and pushes the current playback state into the UI; onStop unregisters and
 * disconnects. Playing a record stores it in StationManager as a temporary playable and starts it
 * through the base class. Deleting goes through a confirmation dialog that removes the file and
 * the row, and shows the empty text once no rows are left.
 */
package com.telvatro.radiolite.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.LocalSourceAdapter;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordsActivity extends BaseActivity implements LocalSourceAdapter.LocalSourceInterface{

    private static final String LOG_TAG = RecordsActivity.class.getSimpleName();
    /**
     * Built once in onCreate, then connected in every onStart and disconnected in every onStop.
     */
    private MediaBrowserCompat mMediaBrowser;
    /**
     * Stays null when there are no recordings, because setUpView returns before creating it.
     */
    private LocalSourceAdapter mAdapter;
    /**
     * Position of the row awaiting delete confirmation. It is set when the dialog opens and read
     * again by the Yes handler.
     */
    private int mPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);

        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks,
                null);

        getSupportActionBar().setTitle(R.string.radio_recorded);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setUpPlayerView();
        setUpView();

        // Inherited flag, cleared for this screen. Playback here is started through
        // handlePlayWithAdWithoutNavigation.
        mShouldNavigateAfterAd = false;
        getMiniPlayerView().setEnabled(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the player view from local state first. Session state arrives later, through
        // onConnected.
        updatePlayerView();
        mMediaBrowser.connect();
    }

    @Override
    public void onStop() {
        // A controller exists only if onConnected succeeded. Unregistering before disconnect stops
        // callbacks reaching a stopped activity.
        if (MediaControllerCompat.getMediaController(RecordsActivity.this) != null) {
            MediaControllerCompat.getMediaController(RecordsActivity.this).unregisterCallback(controllerCallback);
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
                                RecordsActivity.this, // Context
                                token);
                        // Save the controller
                        MediaControllerCompat.setMediaController(RecordsActivity.this, mediaController);

                        mediaController.registerCallback(controllerCallback);
                        // Sent only after registerCallback, so controllerCallback already observes
                        // any state or extras the service changes in response.
                        mediaController.getTransportControls().sendCustomAction( "com.telvatro.radiolite.media-registered", null);
                        // onPlaybackStateChanged fires only on later changes, so the state at
                        // connect time is applied here by hand.
                        updateUiWithPlayBackState(mediaController.getPlaybackState());
                    } catch (RemoteException e) {
                        // On failure no controller is stored, and onStop's null check covers that
                        // case.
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
                    // A cast-session key takes precedence. The alarm status is read only when the
                    // extras carry no cast key. A true flag passes the device name; false clears
                    // it.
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
    public void onLocalSourcePlaySelected(RadioRecord radioRecord) {
        // Recorded files are not played while casting; the user is told to disconnect first.
        if (isCastSession()) {
            Toast.makeText(RecordsActivity.this, R.string.disconnect_from_chromecast, Toast.LENGTH_LONG).show();
        } else {
            mAdapter.setNowPlaying(radioRecord);
            // Points the record's image at the bundled ic_recorded drawable and tags it "recorded"
            // before it is handed to the player.
            radioRecord.setImageURL("android.resource://" + getPackageName() + "/drawable/ic_recorded");
            List<String> tag = new ArrayList<>();
            tag.add(getString(R.string.recorded));
            radioRecord.setTag(tag);
            handleLocalSourceSelected(radioRecord);
            // Also loads the same drawable straight into the mini player image.
            Glide.with(this)
                    .load(ContextCompat.getDrawable(RecordsActivity.this, R.drawable.ic_recorded))
                    .into(getMiniPlayerImageView());
        }
    }


    @Override
    public void onLocalSourceDeleteSelected(int position) {
        showDeleteAlertDialog(position);
    }

    private void setUpView(){
        // Read fresh on each creation. With an empty list the method returns early, so the layout
        // stays as inflated and no adapter is set.
        List<RadioRecord> list = CacheUtil.getAllRecordedFile(this);

        if(list.isEmpty()){
            return;
        }

        findViewById(R.id.records_tv_empty).setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.records_rv);
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new LocalSourceAdapter( list, this, this);
        recyclerView.setAdapter(mAdapter);
    }




    private void handleLocalSourceSelected(RadioRecord radioRecord) {
        Crashlytics.setString("recorded_code", radioRecord.getLocalFile().getName());
        // The record is handed over through the StationManager singleton, and the base class then
        // plays it.
        StationManager.getInstance().setTemporaryPlayableSelected(radioRecord);
        super.handlePlayWithAdWithoutNavigation();
    }



    private void showDeleteAlertDialog(int position) {
        AlertDialog.Builder builder;
        // Lollipop and above get the Material light alert theme; older versions use the default
        // builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // Kept in a field because the Yes listener runs later and reads it from there.
        mPosition = position;
        builder.setTitle(R.string.delete_recorded_message)
                .setMessage(mAdapter.getLocalSources().get(mPosition).getName())
                .setPositiveButton(R.string.yes_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        List<RadioRecord> localSources = mAdapter.getLocalSources();
                        // The item is looked up by position again at confirm time, and the list
                        // entry is removed by object after its file is deleted.
                        RadioRecord itemToDelete = localSources.get(mPosition);

                        //delete
                        CacheUtil.deleteRecordedRadioFile(itemToDelete.getLocalFile());

                        //update adapter
                        localSources.remove(itemToDelete);
                        Toast.makeText(RecordsActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                        // Removal is announced first, then the rest is rebound. Example: deleting
                        // position 2 from 5 rows removes that row, then rows from position 2
                        // onward are rebound with their new positions.
                        mAdapter.notifyItemRemoved(mPosition);
                        mAdapter.notifyItemRangeChanged(mPosition, mAdapter.getItemCount());

                        // Once the last row is deleted the empty text is shown again. The
                        // RecyclerView is left visible but empty.
                        if (localSources.isEmpty()) {
                            findViewById(R.id.records_tv_empty).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setNegativeButton(R.string.no_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
