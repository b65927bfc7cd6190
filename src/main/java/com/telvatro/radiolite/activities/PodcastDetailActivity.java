/*
 * Shows one podcast group: header image, name and description, then its episodes in a list where
 * each can be played, downloaded or have its download deleted. openActivity puts the group in a
 * static field, and onCreate uses it to fill the header and start a PodcastManager load. Success
 * fills the list, and failure shows a tap-to-retry view. Between onStart and onStop the activity
 * is DownloadHelper's listener and connects a MediaBrowser to RadioService. On connection it binds
 * a media controller whose callbacks forward playback state, cast-session and alarm extras to the
 * base class's player UI.
 */
package com.telvatro.radiolite.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.PodcastAdapter;
import com.telvatro.radiolite.managers.DownloadHelper;
import com.telvatro.radiolite.managers.FirebaseLoaderListener;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;

import java.util.List;

/**
 * Activity class to show group of program podcast details.
 */
public class PodcastDetailActivity extends BaseActivity implements
        PodcastAdapter.Listener, DownloadHelper.Listener, SwipeRefreshLayout.OnRefreshListener {

    private static final String LOG_TAG = PodcastDetailActivity.class.getSimpleName();

    /**
     * Written by openActivity before launch and read by setUpViews, loadPodcasts and
     * handleOnLoadSuccess.
     */
    private static PodcastHead PODCAST_HEAD;

    private SwipeRefreshLayout mRefreshLayout;
    private PodcastAdapter mPodcastAdapter;
    /**
     * Holds the podcast the delete dialog is asking about, from showDeleteAlertDialog until either
     * button clears it.
     */
    private Podcast mDeleteDownloadPodcast;
    private View mErrorView;
    private MediaBrowserCompat mMediaBrowser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_detail);
        setUpSwipeToRefreshView();
        // mConnectionCallbacks is a field initializer, so it is already set when onCreate runs.
        // Connecting is left to onStart.
        mMediaBrowser = new MediaBrowserCompat(
                this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks,
                null);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is blanked here; setUpViews later sets the toolbar title to the group name and
        // installs the toolbar again.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mErrorView = findViewById(R.id.podcast_detail_ll_tap_to_retry);
        setUpViews();
        setUpPlayerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updatePlayerView();
        mMediaBrowser.connect();
        // Paired with setListener(null) in onStop, so download callbacks reach this activity only
        // while it is started.
        DownloadHelper.getInstance().setListener(this);
    }

    @Override
    public void onStop() {
        // The controller exists only if onConnected ran, so it may be null when the connection
        // never completed.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
        DownloadHelper.getInstance().setListener(null);
        super.onStop();
    }

    @Override
    public void onPodcastSelected(Podcast podcast) {
        // Playback is refused while the same podcast is still downloading.
        if (DownloadHelper.getInstance().isCurrentlyDownloading(podcast)) {
            Toast.makeText(this, R.string.download_in_progress, Toast.LENGTH_LONG).show();
            return;
        }
        AnalyticsLogger.logEventPodcastSelected(this, podcast.getCode());
        handleSelectedPlayable(podcast);
    }

    @Override
    public void onDownloadSelected(Podcast podcast) {
        if (!CacheUtil.isExternalStorageWritable()) {
            AnalyticsLogger.logEventNoStorageToDownload(this);
            Toast.makeText(
                    this,
                    R.string.insufficient_storage_to_download,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // A return of -1 shows the "in progress" message; any other code shows "downloading".
        long code = DownloadHelper.getInstance().initialize(getApplicationContext(), podcast);
        Toast.makeText(
                this,
                code == -1 ? R.string.download_in_progress : R.string.downloading,
                Toast.LENGTH_SHORT).show();
        // Redraws this podcast's row so it shows its new download state.
        mPodcastAdapter.notifyDataSetChanged(podcast);
        AnalyticsLogger.logEventDownloadPodcast(this);
    }

    @Override
    public void onDeleteDownloadSelected(Podcast podcast) {
        showDeleteAlertDialog(podcast);
    }

    @Override
    public void onDownloadComplete(Podcast podcast) {
        Toast.makeText(this, R.string.download_completed, Toast.LENGTH_SHORT).show();
        mPodcastAdapter.notifyDataSetChanged(podcast);
    }

    @Override
    public void onDownloadFailed(Podcast podcast) {
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
        mPodcastAdapter.notifyDataSetChanged(podcast);
    }

    @Override
    public void onRefresh() {
        // A swipe only arms a 7-second timer and starts no reload. If the spinner is still on when
        // the timer fires, the load is treated as failed. Each call posts its own Handler, and
        // earlier timers are not cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout == null || !mRefreshLayout.isRefreshing()) {
                    return;
                }
                handleOnLoadFailure();
            }
        }, 7000);
    }

    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updateUiWithPlayBackState(state);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    // The cast key is checked first, so a bundle with both keys is handled as a
                    // cast update and its alarm status is ignored.
                    if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                        if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                            updatePlayerViewWithPlayerSession(
                                    true, extras.getString("com.telvatro.radiolite.cast-device-name"));
                        } else {
                            updatePlayerViewWithPlayerSession(false, null);
                        }
                    } else if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                        handleAlarmBlack(extras.getLong("com.telvatro.radiolite.alarm-status"));
                    }
                }
            };

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // The session token can be read only once the browser has connected, which is
                    // why the controller is built here.
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                    try {
                        MediaControllerCompat mediaController =
                                new MediaControllerCompat(PodcastDetailActivity.this, token);
                        // Attaching the controller to the activity is what lets onStop find it
                        // again through getMediaController(this).
                        MediaControllerCompat.setMediaController(
                                PodcastDetailActivity.this, mediaController);
                        mediaController.registerCallback(controllerCallback);
                        mediaController.getTransportControls().sendCustomAction(
                                "com.telvatro.radiolite.media-registered", null);
                        // The callback fires only on changes, so the current state is pulled once
                        // to bring the UI up to date at connect time.
                        updateUiWithPlayBackState(mediaController.getPlaybackState());
                    } catch (RemoteException e) {
                        // If this fails the UI gets no playback updates for this connection, and
                        // only a log line records it.
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };

    private void scrollMainView() {
        // Waits 1000 ms before scrolling back to the top, so the newly filled list does not leave
        // the view scrolled down. The null check covers a layout without the scroll view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NestedScrollView mainScrollView = findViewById(R.id.podcast_detail_nsv);
                if (mainScrollView == null) {
                    return;
                }
                mainScrollView.fullScroll(View.FOCUS_UP);
                mainScrollView.smoothScrollTo(0,0);
            }
        }, 1000);
    }

    private void setUpSwipeToRefreshView() {
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.colorPrimaryLight),
                ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void setUpViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(PODCAST_HEAD.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ImageView imageView = findViewById(R.id.podcast_detail_iv);
        // DiskCacheStrategy.DATA keeps the downloaded image data on disk, so the header image can
        // be reused later without fetching it again.
        Glide.with(this)
                .load(PODCAST_HEAD.getImageURL())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(imageView);
        ((TextView) findViewById(R.id.podcast_detail_tv_title)).setText(PODCAST_HEAD.getName());
        ((TextView) findViewById(R.id.podcast_detail_tv_detail)).setText(
                PODCAST_HEAD.getDescriptionLong());
        // Called from onCreate through here, so the first load starts as soon as the activity is
        // created.
        loadPodcasts();
    }

    private void loadPodcasts() {
        // Success and failure both disable the layout, so it is enabled again to show the spinner
        // on each load, including a retry.
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setRefreshing(true);
        PodcastManager.getInstance().loadPodcastByKey(this, PODCAST_HEAD,
                new FirebaseLoaderListener() {
                    @Override
                    public void onSuccess() {
                        // Returns early if the refresh layout is null, skipping all view updates.
                        if (mRefreshLayout == null) {
                            return;
                        }
                        mErrorView.setVisibility(View.GONE);
                        mRefreshLayout.setRefreshing(false);
                        // Once loaded the list cannot be refreshed by swiping; reloading happens
                        // only through the retry button after a failure.
                        mRefreshLayout.setEnabled(false);
                        handleOnLoadSuccess();
                        scrollMainView();
                    }

                    @Override
                    public void onUnAvailable() {
                        handleOnLoadFailure();
                    }

                    @Override
                    public void onUnauthorized() {
                        handleOnLoadFailure();
                    }
                });
    }

    private void handleOnLoadFailure() {
        if (mRefreshLayout == null) {
            return;
        }
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(false);
        mErrorView.setVisibility(View.VISIBLE);
        // The click listener is set again on every failure and replaces the previous one. A tap
        // hides the error and repeats the full load.
        findViewById(R.id.podcast_detail_button_tap_to_retry).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mErrorView.setVisibility(View.GONE);
                        loadPodcasts();
                    }
                });
    }

    private void handleOnLoadSuccess() {
        // The callback carries no data, so the list is read back from PodcastManager for this
        // group.
        List<Podcast> podcastList = PodcastManager.getInstance().getPodcastList(PODCAST_HEAD);
        int size = podcastList.size();
        ((TextView) findViewById(R.id.podcast_detail_tv_count)).setText(
                size == 1 ?
                        getString(R.string.segment, String.valueOf(size)) :
                        getString(R.string.segments, String.valueOf(size)));
        ((TextView) findViewById(R.id.podcast_detail_tv_episode)).setText(
                size == 1 ? getString(R.string.episode) : getString(R.string.episodes));
        RecyclerView recyclerView = findViewById(R.id.podcast_detail_rv);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off just below, so the outer NestedScrollView does the
        // scrolling and the list lays out at full height.
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // A new adapter is built on every successful load; the download callbacks then update rows
        // through it.
        mPodcastAdapter = new PodcastAdapter(this, podcastList, this);
        recyclerView.setAdapter(mPodcastAdapter);
    }

    private void showDeleteAlertDialog(final Podcast podcast) {
        // On Lollipop and later the dialog uses the light material alert theme; older versions use
        // the default builder.
        AlertDialog.Builder alertDialogBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert) :
                new AlertDialog.Builder(this);
        // The button handlers read the podcast from this field rather than the parameter, and each
        // handler clears it when done.
        mDeleteDownloadPodcast = podcast;
        alertDialogBuilder.setTitle(R.string.delete_download_message)
                .setMessage(podcast.getDescription())
                .setPositiveButton(
                        R.string.yes_caps, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CacheUtil.deletePodcastFile(
                                        PodcastDetailActivity.this,
                                        mDeleteDownloadPodcast.getCode());
                                dialog.dismiss();
                                AnalyticsLogger.logEventDeletePodcast(PodcastDetailActivity.this);
                                Toast.makeText(
                                        PodcastDetailActivity.this,
                                        R.string.deleted,
                                        Toast.LENGTH_SHORT).show();
                                // The row is refreshed before the field is cleared, because the
                                // call needs the podcast.
                                mPodcastAdapter.notifyDataSetChanged(mDeleteDownloadPodcast);
                                mDeleteDownloadPodcast = null;
                            }
                        }
                )
                .setNegativeButton(
                        R.string.no_caps, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mDeleteDownloadPodcast = null;
                            }
                        }
                ).show();
    }

    /**
     * Logs the group choice, then stores it statically; a later call replaces the group shown by
     * any new instance.
     */
    public static void openActivity(Context context, PodcastHead podcastHead) {
        AnalyticsLogger.logEventPodcastGroupSelected(context, podcastHead.getCode());
        PODCAST_HEAD = podcastHead;
        context.startActivity(new Intent(context, PodcastDetailActivity.class));
    }
}
