/*
 * The playback service behind every screen's media controller. Transport controls and custom
 * actions arrive through MediaSessionCallback and go either to the local ExoRadioPlayer or, while
 * a cast session is connected, to the session's RemoteMediaClient. The local player reports back
 * through the RadioPlayerListener methods, which set the session's playback state and start or
 * stop the foreground notification. The cast session listener moves playback between the two
 * sides. A Handler runs the sleep timer and the step to the next podcast episode, and each status
 * value reaches the screens in its own setExtras bundle.
 */
package com.telvatro.radiolite.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.ExoRadioPlayer;
import com.telvatro.radiolite.player.RadioPlayerListener;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.StationUtil;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The media service every screen connects to. It owns the media session and the local player,
 * hands playback to the cast device while a cast session is connected, and runs the sleep timer.
 * Each extra goes to the controllers in its own setExtras call, since the screens handle only the
 * first key they find in a bundle.
 */
public class RadioService extends MediaBrowserServiceCompat implements RadioPlayerListener {

    private static final String LOG_TAG = RadioService.class.getSimpleName();

    private static final String MEDIA_ROOT_ID = "root";

    // Custom actions the screens send.
    private static final String ACTION_MEDIA_REGISTERED = "com.telvatro.radiolite.media-registered";
    /**
     * SET_ALARM and CANCEL_ALARM drive the service's sleep timer, not the wake-up alarm in
     * AlarmReceiver.
     */
    private static final String ACTION_SET_ALARM = "com.telvatro.radiolite.set-alarm";
    private static final String ACTION_CANCEL_ALARM = "com.telvatro.radiolite.cancel-alarm";
    private static final String ACTION_RESUME = "com.telvatro.radiolite.resume";
    private static final String ACTION_STREAM_STATUS = "com.telvatro.radiolite.stream-status";
    private static final String ACTION_STREAM_GO_LIVE = "com.telvatro.radiolite.stream_go_live";
    private static final String ACTION_STREAM_FORWARD_30 = "com.telvatro.radiolite.stream_forward_30";
    private static final String ACTION_STREAM_REVERSE_30 = "com.telvatro.radiolite.stream_reverse_30";
    private static final String ACTION_PAUSE_DUCK_CHANGED = "com.telvatro.radiolite.pause-duck-changed";

    // Extras the service sends and reads.
    private static final String EXTRA_ALARM_TIME_DELAY = "com.telvatro.radiolite.alarm_time_delay";
    /**
     * Carries mAlarmTime, the end time of the sleep timer in milliseconds; 0 means no timer is
     * running.
     */
    private static final String EXTRA_ALARM_STATUS = "com.telvatro.radiolite.alarm-status";
    /**
     * Carries the player's error code, or PLAYER_ERROR_CAST when an item can't be cast.
     */
    private static final String EXTRA_PLAYER_TIMEOUT = "com.telvatro.radiolite.player-timeout";
    private static final String EXTRA_CAST_SESSION = "com.telvatro.radiolite.cast-session";
    private static final String EXTRA_CAST_DEVICE_NAME = "com.telvatro.radiolite.cast-device-name";
    private static final String EXTRA_STREAM_CASTING = "com.telvatro.radiolite.stream_casting";
    private static final String EXTRA_STATION_CHANGED = "com.telvatro.radiolite.STATION_CHANGED";

    private static final String PLAYER_ERROR_CAST = "PLAYER_ERROR_CAST";

    private static final String NOTIFICATION_CHANNEL_ID = "radio_playback";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * These actions are advertised with every state that setPlaybackState sets.
     */
    private static final long PLAYBACK_ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SEEK_TO;

    /**
     * The Handler runs the sleep timer and the next-episode step; onDestroy removes everything
     * still pending on it.
     */
    private final Handler mHandler = new Handler();
    private MediaSessionCompat mMediaSession;
    private ExoRadioPlayer mRadioPlayer;
    private SessionManager mCastSessionManager;
    private CastSession mCastSession;
    /**
     * A copy of the last state set, which onSessionStarted reads to decide whether playback should
     * move to the cast device.
     */
    private int mPlaybackState = PlaybackStateCompat.STATE_NONE;
    /**
     * Tracks whether the service is in the foreground, so startForegroundService runs once per
     * playing period and stopForeground only runs when needed.
     */
    private boolean mIsForeground;

    /**
     * End of the sleep timer in milliseconds, 0 when none runs.
     */
    private long mAlarmTime;

    private final Runnable mSleepTimerRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(LOG_TAG, "sleep timer ended, stopping playback");
            // mAlarmTime is reset before the status is sent, so the screens receive 0.
            mAlarmTime = 0L;
            stop();
            sendAlarmStatus();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mMediaSession = new MediaSessionCompat(this, LOG_TAG);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(new MediaSessionCallback());
        // Screens read the state right after connecting, so there is one from the start.
        setPlaybackState(PlaybackStateCompat.STATE_NONE);
        mMediaSession.setActive(true);
        setSessionToken(mMediaSession.getSessionToken());

        // The pause-instead-of-ducking preference is read once here; ACTION_PAUSE_DUCK_CHANGED
        // passes later changes on to the player.
        mRadioPlayer = new ExoRadioPlayer(this, this, isPauseInsteadOfDucking());
        createNotificationChannel();

        mCastSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        mCastSessionManager.addSessionManagerListener(mCastSessionListener, CastSession.class);
        CastSession castSession = mCastSessionManager.getCurrentCastSession();
        // A cast session that is already connected is adopted, so a service created during casting
        // plays on the device from the start.
        if (castSession != null && castSession.isConnected()) {
            mCastSession = castSession;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any running sleep timer and any pending switch to the next episode.
        mHandler.removeCallbacksAndMessages(null);
        mCastSessionManager.removeSessionManagerListener(mCastSessionListener, CastSession.class);
        // The podcast position is saved before the player is released.
        mRadioPlayer.persistCurrentPodcastPosition();
        mRadioPlayer.onRelease();
        stopForegroundNotification();
        mMediaSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return new BrowserRoot(MEDIA_ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    /**
     * Plays the now-playing item of the StationManager, on the cast device while casting. The
     * player only resumes when it is the same item, still loaded.
     */
    private void play() {
        Playable playable = StationManager.getInstance().getNowPlaying(this);
        if (playable == null) {
            return;
        }
        if (isCasting()) {
            playOnCastDevice(playable);
            return;
        }
        // The position of the podcast being left is saved before the player loads the new item.
        mRadioPlayer.persistCurrentPodcastPosition();
        mRadioPlayer.onPlayInitialize(playable);
    }

    private void pause() {
        if (isCasting()) {
            // While casting, the local player's callbacks are ignored, so the state is set here
            // directly.
            mCastSession.getRemoteMediaClient().pause();
            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            return;
        }
        mRadioPlayer.persistCurrentPodcastPosition();
        mRadioPlayer.onPause();
    }

    private void resume() {
        if (isCasting()) {
            RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            remoteMediaClient.play();
            // The state follows isPlaying at the moment just after play is sent.
            setPlaybackState(remoteMediaClient.isPlaying()
                    ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED);
            return;
        }
        mRadioPlayer.onPlay();
    }

    private void stop() {
        if (isCasting()) {
            mCastSession.getRemoteMediaClient().stop();
        } else {
            mRadioPlayer.persistCurrentPodcastPosition();
            mRadioPlayer.onStop();
        }
        // The state and foreground end the same way on both paths; stopSelf ends the started
        // state, which startForegroundNotification began.
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        stopForegroundNotification();
        stopSelf();
    }

    /**
     * Stations that need a user agent and recordings can't play on the device: the screens get
     * the cast error instead.
     */
    private void playOnCastDevice(Playable playable) {
        String streamURL;
        int streamType;
        // Podcasts go to the device as buffered media and stations without a user agent as live
        // streams; everything else is rejected.
        if (playable instanceof Podcast) {
            streamURL = ((Podcast) playable).getStreamURL();
            streamType = MediaInfo.STREAM_TYPE_BUFFERED;
        } else if (playable instanceof Station && !StationUtil.isUserAgentExistsForRadio((Station) playable)) {
            streamURL = ((Station) playable).getStreamURL();
            streamType = MediaInfo.STREAM_TYPE_LIVE;
        } else {
            LogUtil.d(LOG_TAG, "playOnCastDevice - not playable on the cast device");
            reportError(PLAYER_ERROR_CAST);
            return;
        }

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        metadata.putString(MediaMetadata.KEY_TITLE, StationUtil.getPlayableName(playable));
        MediaInfo mediaInfo = new MediaInfo.Builder(streamURL)
                .setStreamType(streamType)
                .setContentType("audio/mpeg")
                .setMetadata(metadata)
                .build();
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        remoteMediaClient.load(mediaInfo);
        // Unless the device already reports that it is playing, the state is buffering, since the
        // load has only just been sent.
        setPlaybackState(remoteMediaClient.isPlaying()
                ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_BUFFERING);
    }

    private boolean isCasting() {
        return mCastSession != null && mCastSession.isConnected();
    }

    private boolean isPauseInsteadOfDucking() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.ket_pause_instead_of_ducking), false);
    }

    private void startSleepTimer(int minutes) {
        // Only one timer runs at a time. For example, 30 minutes gives a delay of 1,800,000 ms,
        // and mAlarmTime becomes the current time plus that delay.
        mHandler.removeCallbacks(mSleepTimerRunnable);
        long delay = TimeUnit.MINUTES.toMillis(minutes);
        mAlarmTime = System.currentTimeMillis() + delay;
        mHandler.postDelayed(mSleepTimerRunnable, delay);
        sendAlarmStatus();
    }

    private void cancelSleepTimer() {
        mHandler.removeCallbacks(mSleepTimerRunnable);
        mAlarmTime = 0L;
        sendAlarmStatus();
    }

    private void setPlaybackState(int state) {
        mPlaybackState = state;
        // The position is reported as unknown at a speed of 1, so the screens get states, not
        // progress.
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PLAYBACK_ACTIONS)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }

    /**
     * The error state first, then the error code, so the screens' error text is the last one set.
     */
    private void reportError(String code) {
        setPlaybackState(PlaybackStateCompat.STATE_ERROR);
        stopForegroundNotification();
        Bundle extras = new Bundle();
        extras.putString(EXTRA_PLAYER_TIMEOUT, code);
        mMediaSession.setExtras(extras);
    }

    private void sendAlarmStatus() {
        Bundle extras = new Bundle();
        // 0 tells the screens that no sleep timer is running.
        extras.putLong(EXTRA_ALARM_STATUS, mAlarmTime);
        mMediaSession.setExtras(extras);
    }

    private void sendCastState() {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_CAST_SESSION, isCasting());
        if (isCasting()) {
            // The device name is included only while casting.
            extras.putString(EXTRA_CAST_DEVICE_NAME, mCastSession.getCastDevice().getFriendlyName());
        }
        mMediaSession.setExtras(extras);
    }

    private void sendStreamStatus() {
        Bundle extras;
        // While casting, only the casting flag is sent, because the local player is stopped.
        if (isCasting()) {
            extras = new Bundle();
            extras.putBoolean(EXTRA_STREAM_CASTING, true);
        } else {
            extras = mRadioPlayer.getPlayStreamStatus();
        }
        mMediaSession.setExtras(extras);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O on; low importance keeps the playback
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.radio_service_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Starts the service as well, so playback goes on when the screens unbind.
     */
    private void startForegroundNotification() {
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_radio)
                .setContentTitle(StationUtil.getPlayableName(StationManager.getInstance().getNowPlaying(this)))
                .setOngoing(true)
                .build();
        // startForeground runs on every call, so a later call refreshes the title with the current
        // item.
        if (!mIsForeground) {
            ContextCompat.startForegroundService(this, new Intent(this, RadioService.class));
            mIsForeground = true;
        }
        startForeground(NOTIFICATION_ID, notification);
    }

    private void stopForegroundNotification() {
        if (mIsForeground) {
            stopForeground(true);
            mIsForeground = false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // RadioPlayerListener: the local player's states. While casting the local player is stopped,
    // and its late reports must not overwrite the cast state.

    @Override
    public void onRadioPlayerOnStopped() {
        // The local player's reports are ignored while casting.
        if (isCasting()) return;
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        stopForegroundNotification();
    }

    @Override
    public void onRadioPlayerBuffering() {
        if (isCasting()) return;
        setPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
    }

    @Override
    public void onRadioPlayerOnPlaying() {
        if (isCasting()) return;
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        startForegroundNotification();
    }

    @Override
    public void onRadioPlayerOnPaused() {
        if (isCasting()) return;
        setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        stopForegroundNotification();
    }

    @Override
    public void onRadioPlayerFailure() {
        // A failure is only logged; the state changes through the other callbacks.
        AnalyticsLogger.logEventPlayerFailure(this);
    }

    @Override
    public void onRadioPlayerOnTimeoutOrError(String code, String message) {
        LogUtil.e(LOG_TAG, "onRadioPlayerOnTimeoutOrError - " + code + ": " + message);
        AnalyticsLogger.logEventPlayError(this);
        // An error takes the service out of the foreground, but reportError does not stop the
        // service itself.
        reportError(code);
    }

    @Override
    public void onRadioPlayerPodcastTimeChanged(Podcast podcast) {
        // The resume position is saved through the PodcastManager.
        PodcastManager.getInstance().setResumePosition(this, podcast);
    }

    /**
     * The player reports the stop of the ended episode right after this call, so the next episode
     * starts after that report.
     */
    @Override
    public void onPlayNextPodcast(Playable playable) {
        if (!(playable instanceof Podcast)) {
            return;
        }
        // The last episode, or a next episode that can't be found, ends playback there.
        final Podcast nextPodcast = PodcastManager.getInstance().getNextPodcastToPlay((Podcast) playable);
        if (nextPodcast == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The next episode is made the selected item before play, because play reads the
                // now-playing item; STATION_CHANGED then tells the screens to refresh.
                StationManager.getInstance().setSelectedPlayable(RadioService.this, nextPodcast);
                play();
                Bundle extras = new Bundle();
                extras.putBoolean(EXTRA_STATION_CHANGED, true);
                mMediaSession.setExtras(extras);
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Cast session: while connected, playback goes to the device.

    private final SessionManagerListener<CastSession> mCastSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            LogUtil.d(LOG_TAG, "cast session started: " + sessionId);
            // Local playback that is going on moves to the device.
            boolean wasPlaying = mPlaybackState == PlaybackStateCompat.STATE_PLAYING
                    || mPlaybackState == PlaybackStateCompat.STATE_BUFFERING;
            // wasPlaying is taken before the local stop, which may report a stopped state that
            // changes mPlaybackState.
            mRadioPlayer.persistCurrentPodcastPosition();
            mRadioPlayer.onStop();
            stopForegroundNotification();
            mCastSession = session;
            AnalyticsLogger.logEventCastConnected(RadioService.this);
            AnalyticsLogger.setPlayerType(RadioService.this, true);
            sendCastState();
            if (wasPlaying) {
                // mCastSession is already set here, so play sends the item to the device.
                play();
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            LogUtil.d(LOG_TAG, "cast session ended: " + error);
            // Once the session has ended, playback stays stopped, and the local player is not
            // restarted.
            mCastSession = null;
            AnalyticsLogger.setPlayerType(RadioService.this, false);
            sendCastState();
            setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }
    };

    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            stop();
        }

        /**
         * The screens send a percentage of the duration.
         */
        @Override
        public void onSeekTo(long percentage) {
            mRadioPlayer.seekTo(percentage);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            LogUtil.d(LOG_TAG, "onCustomAction - " + action);
            // Unknown actions are ignored.
            switch (action) {
                case ACTION_MEDIA_REGISTERED:
                    // A screen that has just connected gets the sleep timer status and the cast
                    // state, each in its own bundle.
                    sendAlarmStatus();
                    sendCastState();
                    break;
                case ACTION_SET_ALARM:
                    // A missing delay reads as 0 minutes, so the timer fires on the next Handler
                    // pass.
                    startSleepTimer(extras.getInt(EXTRA_ALARM_TIME_DELAY));
                    break;
                case ACTION_CANCEL_ALARM:
                    cancelSleepTimer();
                    break;
                case ACTION_RESUME:
                    resume();
                    break;
                case ACTION_STREAM_STATUS:
                    sendStreamStatus();
                    break;
                case ACTION_STREAM_GO_LIVE:
                    mRadioPlayer.goLive();
                    break;
                case ACTION_STREAM_FORWARD_30:
                    // The seconds are relative to the current position, as
                    // RadioInterFace.seekTo(int) takes them.
                    mRadioPlayer.seekTo(30);
                    break;
                case ACTION_STREAM_REVERSE_30:
                    mRadioPlayer.seekTo(-30);
                    break;
                case ACTION_PAUSE_DUCK_CHANGED:
                    // The preference is read again, so the player follows its current value.
                    mRadioPlayer.pauseInsteadOfDucking(isPauseInsteadOfDucking());
                    break;
                default:
                    break;
            }
        }
    }
}
