/*
 * Plays one Playable at a time (a streamed or cached Podcast, a recorded RadioRecord file or a
 * Station stream) through a SimpleExoPlayer and reports its state to a RadioPlayerListener.
 * onPlayInitialize must come first: it takes audio focus, registers the becoming-noisy receiver
 * and builds a new player, and the other controls return early while no player exists. Player
 * state changes come back through ExoPlayerEventListener, which turns them into listener
 * callbacks. After a pause, stop or end, a 150-second clear-out timer releases the player unless
 * playback resumes first. Audio focus changes pause, duck or resume playback through the same
 * onPause and onPlay paths.
 */
package com.telvatro.radiolite.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.StationUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * respond to play/pause/stop etc.
 * Based on ExoPlayer
 */
@SuppressWarnings("ALL")
public class ExoRadioPlayer implements RadioInterFace, AudioManager.OnAudioFocusChangeListener {

	private static final String LOG_TAG = ExoRadioPlayer.class.getSimpleName();

	@NonNull
	private final Context mContext;
	@NonNull
	private final RadioPlayerListener mListener;
	/**
	 * Recreated with each new player and removed before that player is released.
	 */
	private ExoPlayerEventListener mPlayerEventListener;
	private SimpleExoPlayer mExoPlayer;
	/**
	 * Chooses between pausing and lowering the volume on a transient focus loss that allows
	 * ducking.
	 */
	private boolean mPauseInsteadDucking;
	// Set when a focus loss pauses playback, so that only such a pause resumes on focus gain.
	private boolean mPlayOnFocusGain;
	private Playable mCurrentlyPlaying;
	/**
	 * True only while the current Playable is a Podcast whose getDisableCache() is empty; it
	 * guards every cast of mCurrentlyPlaying to Podcast.
	 */
	private boolean mPersistPosForPodcast;
	/**
	 * Wall-clock milliseconds when playback first became ready and playing; 0 means not yet set.
	 */
	private long mRadioStartTime;
	/**
	 * Keeps registering and unregistering of the noisy receiver paired, so neither happens twice.
	 */
	private boolean mEventsRegistered;
	/**
	 * Null whenever no clear-out run is pending.
	 */
	private Handler mClearOutHandler;
	/**
	 * Releases the player once the clear-out delay has passed; a paused player is still READY and
	 * is reported stopped first, while a stopped one is IDLE and has already been reported.
	 */
	private Runnable mClearOutRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.d(LOG_TAG, "mClearOutRunnable - called");
			mClearOutHandler = null;
			if (mExoPlayer != null) {
				if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
					mListener.onRadioPlayerOnStopped();
				}
				clearOutAll();
			}
		}
	};

	/**
	 * Used as both the minimum and maximum buffer, and only for streamed podcasts.
	 */
	private static final int BUFFER_LENGTH_IN_MS = 3600000; // 1 hour

	public ExoRadioPlayer(@NonNull final Context context, @NonNull final RadioPlayerListener listener,
	                      boolean pauseInsteadOfDucking) {
		mContext = context;
		mListener = listener;
		mPauseInsteadDucking = pauseInsteadOfDucking;
	}

	@Override
	public void onPlayInitialize(@NonNull Playable playable) {

		// When focus is refused, the player is left untouched and only a stop is reported.
		if (!tryToGetAudioFocus()) {
			mListener.onRadioPlayerOnStopped();
			return;
		}
		handleStartPlayingEvents();

		// The check is by object identity and needs a READY player, so an equal but different
		// instance, or a player still buffering, is rebuilt.
		if (isCurrentlyStreamingThis(playable)) {
			if (!mExoPlayer.getPlayWhenReady()) {
				mExoPlayer.setPlayWhenReady(true);
			}
			return;
		}
		initializeExoPlayer(playable);
		// Set after building because initializeExoPlayer works from its parameter, not from this
		// field.
		mCurrentlyPlaying = playable;
	}

	@Override
	public void onPlay() {
		if (mExoPlayer == null) {
			return;
		}

		// A player that is not READY (buffering, idle or ended) is stopped instead of resumed.
		// Restoring volume to 1 undoes any ducking to 0.1.
		if (mExoPlayer.getPlaybackState() != Player.STATE_READY) {
			handleStopPlayingEvents();
			mExoPlayer.stop();
		} else {
			if (!mExoPlayer.getPlayWhenReady()) {
				mExoPlayer.setPlayWhenReady(true);
			}
			mExoPlayer.setVolume(1f);
		}
	}

	@Override
	public void onPause() {
		if (mExoPlayer == null) {
			return;
		}
		// Pauses only a ready player that is playing, then starts the clear-out timer.
		if (mExoPlayer.getPlaybackState() == Player.STATE_READY && mExoPlayer.getPlayWhenReady()) {
			mExoPlayer.setPlayWhenReady(false);
			startClearOutTimer();
		}
	}

	@Override
	public void onStop() {
		// The start time is reset even when there is no player.
		mRadioStartTime = 0L;
		if (mExoPlayer == null) {
			return;
		}
		// The player moves to IDLE and the listener reports the stop; the object itself is kept
		// until the clear-out timer releases it.
		mExoPlayer.stop();
		handleStopPlayingEvents();
		startClearOutTimer();
	}

	@Override
	public void onRelease() {
		mRadioStartTime = 0L;
		if (mExoPlayer != null) {
			clearOutAll();
		}
	}

	@Override
	public void setVolume(float audioDuckVolume) {
		if (mExoPlayer != null && mExoPlayer.getPlaybackState() == Player.STATE_READY) {
			mExoPlayer.setVolume(audioDuckVolume);
		}
	}

	@Override
	public void seekTo(long percentage) {
		if (mExoPlayer == null) {
			return;
		}

		if (mExoPlayer.getPlaybackState() != Player.STATE_READY) {
			return;
		}
		long seekTo = (mExoPlayer.getDuration() * percentage) / 100L;
		if (mPersistPosForPodcast) {
			((Podcast) mCurrentlyPlaying).setResumePositionInSec((int) seekTo / 1000);
		}
		mExoPlayer.seekTo(seekTo);
		mExoPlayer.setPlayWhenReady(true);
	}

	@Override
	public void seekTo(int seconds) {
		if (mExoPlayer == null) {
			return;
		}

		if (mExoPlayer.getPlaybackState() != Player.STATE_READY) {
			return;
		}
		long current = mExoPlayer.getContentPosition() + (seconds * 1000);
		if (mPersistPosForPodcast) {
			((Podcast) mCurrentlyPlaying).setResumePositionInSec((int) current / 1000);
		}
		mExoPlayer.seekTo(current);
		mExoPlayer.setPlayWhenReady(true);
	}

	@Override
	public boolean isCurrentlyPlaying() {
		return mExoPlayer != null && mExoPlayer.getPlaybackState() == Player.STATE_READY
				&& mExoPlayer.getPlayWhenReady();
	}

	@Override
	public Bundle getPlayStreamStatus() {
		Bundle bundle = new Bundle();

		if (mExoPlayer == null) {
			return bundle;
		}

		if (mCurrentlyPlaying instanceof Podcast) {
			bundle.putLong("com.telvatro.radiolite.current_stream_time", mExoPlayer.getCurrentPosition() / 1000L);
			bundle.putLong("com.telvatro.radiolite.total_time_from_play", mExoPlayer.getDuration() / 1000L);
			bundle.putInt("com.telvatro.radiolite.buffered_percentage", mExoPlayer.getBufferedPercentage());
		} else {
			bundle.putInt("com.telvatro.radiolite.current_stream_time",
					(int) (mExoPlayer.getCurrentPosition() / 1000L));
			bundle.putInt("com.telvatro.radiolite.total_time_from_play",
					(int) ((System.currentTimeMillis() - mRadioStartTime) / 1000));
		}

		return bundle;
	}

	@Override
	public int getCurrentPlayPosition() {
		if (mExoPlayer != null && mExoPlayer.getPlaybackState() == Player.STATE_READY) {
			return (int) (mExoPlayer.getCurrentPosition() / 1000L);
		}
		return 0;
	}

	@Override
	public long getCurrentPlayPositionMS() {
		if (mExoPlayer != null && mExoPlayer.getPlaybackState() == Player.STATE_READY) {
			return mExoPlayer.getCurrentPosition();
		}
		return -1;
	}

	@Override
	public void persistCurrentPodcastPosition() {
		if (mExoPlayer == null) {
			return;
		}

		if (mCurrentlyPlaying == null || !mPersistPosForPodcast) {
			return;
		}
		int streamPosition = getCurrentPlayPosition();
		if (streamPosition < 1) {
			return;
		}

		Podcast podcast = (Podcast) mCurrentlyPlaying;
		podcast.setResumePositionInSec(streamPosition);
		mListener.onRadioPlayerPodcastTimeChanged(podcast);
	}

	/**
	 * Takes effect on the next focus loss that allows ducking.
	 */
	public void pauseInsteadOfDucking(boolean pauseInsteadOfDucking) {
		mPauseInsteadDucking = pauseInsteadOfDucking;
	}

	/**
	 * Moves to the default position of the current window and resumes; only a ready player is
	 * affected.
	 */
	public void goLive() {
		if (mExoPlayer == null) {
			return;
		}

		if (mExoPlayer.getPlaybackState() != Player.STATE_READY) {
			return;
		}
		mExoPlayer.seekToDefaultPosition();
		if (!mExoPlayer.getPlayWhenReady()) {
			mExoPlayer.setPlayWhenReady(true);
		}
	}

	/**
	 * Any earlier player is detached and released first. A local file plays once; a URL containing
	 * "m3u8" plays as HLS and loops without a count; any other URL plays once for podcasts and
	 * Integer.MAX_VALUE times for stations, so an ended station stream starts again.
	 */
	private void initializeExoPlayer(Playable playable) {
		if (mExoPlayer != null) {
			mExoPlayer.removeListener(mPlayerEventListener);
			mExoPlayer.stop();
			mExoPlayer.release();
			mExoPlayer = null;
		}

		boolean isPodcast = playable instanceof Podcast;
		URI localFile = null;
		String streamURL = "";
		// Reset on every build so a Station or RadioRecord never inherits podcast persistence.
		mPersistPosForPodcast = false;

		if (isPodcast) {
			Podcast podcast = (Podcast) playable;
			// A cached local copy is used when one exists; the stream URL is still read.
			localFile = CacheUtil.getPodcastLocalSourceIfExists(mContext, podcast);
			streamURL = podcast.getStreamURL();
			mPersistPosForPodcast = TextUtils.isEmpty(podcast.getDisableCache());
		} else if (playable instanceof RadioRecord) {
			// A RadioRecord always plays from its local file, and streamURL stays empty.
			localFile = ((RadioRecord) playable).getLocalFile().toURI();
		} else {
			// Any Playable that is neither a Podcast nor a RadioRecord must be a Station here, or
			// the cast throws.
			streamURL = ((Station) playable).getStreamURL();
		}
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		// Local files and stations use the default load control; only streamed podcasts get the
		// hour-long buffer.
		if (localFile != null || !isPodcast) {
			mExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
		} else {
			DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
			// The arguments are: one hour as both the min and max buffer, 5000 ms buffered before
			// playback starts, 2500 ms after a rebuffer, C.LENGTH_UNSET to leave the byte target
			// unset, and true to let time limits win over size.
			DefaultLoadControl loadControl = new DefaultLoadControl(allocator, BUFFER_LENGTH_IN_MS, BUFFER_LENGTH_IN_MS,
					5000, 2500, C.LENGTH_UNSET, true);
			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);
			mExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, renderersFactory, trackSelector, loadControl);
		}

		mPlayerEventListener = new ExoPlayerEventListener();
		mExoPlayer.addListener(mPlayerEventListener);
		// Connect, write and read each time out after 10 seconds.
		OkHttpClient client =
				new OkHttpClient.Builder()
						.connectTimeout(10, TimeUnit.SECONDS)
						.writeTimeout(10, TimeUnit.SECONDS)
						.readTimeout(10, TimeUnit.SECONDS)
						.build();
		OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(client,
				StationUtil.getUserAgent(mContext, playable), bandwidthMeter);
		DataSource.Factory mediaDataSourceFactory;
		// The caching data source is used only for a streamed podcast with persistence on;
		// everything else, file URIs included, goes through the default factory wrapping the
		// OkHttp source.
		if (localFile == null && mPersistPosForPodcast) {
			mediaDataSourceFactory = new CacheDataSourceFactory(mContext, bandwidthMeter, dataSourceFactory,
					(Podcast) playable);
		} else {
			mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, bandwidthMeter, dataSourceFactory);
		}

		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setContentType(C.CONTENT_TYPE_MUSIC)
				.setUsage(C.USAGE_MEDIA)
				.build();
		mExoPlayer.setAudioAttributes(audioAttributes);

		LoopingMediaSource mediaSource;
		if (localFile != null) {
			ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(
					Uri.parse(localFile.toString()),
					mediaDataSourceFactory, new DefaultExtractorsFactory(),
					null, null);
			// A loop count of 1 plays the source once.
			mediaSource = new LoopingMediaSource(extractorMediaSource, 1);
		} else if (streamURL.contains("m3u8")) {
			HlsMediaSource hlsMediaSource = new HlsMediaSource(
					Uri.parse(streamURL),
					mediaDataSourceFactory, 1,
					null, null);
			mediaSource = new LoopingMediaSource(hlsMediaSource);
		} else {
			ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(
					Uri.parse(streamURL),
					mediaDataSourceFactory, new DefaultExtractorsFactory(),
					null, null);
			int loopTimes = isPodcast ? 1 : Integer.MAX_VALUE;
			mediaSource = new LoopingMediaSource(extractorMediaSource, loopTimes);
		}

		// The seek is issued before prepare, and prepare is called with resetPosition false so
		// that seek is kept. The check asks PodcastManager, while the seek uses the podcast's own
		// stored seconds.
		if (mPersistPosForPodcast) {
			Podcast podcast = (Podcast) playable;
			if (PodcastManager.getInstance().getResumePosition(mContext, podcast) > 0) {
				mExoPlayer.seekTo(podcast.getResumePositionInSec() * 1000L);
				mExoPlayer.prepare(mediaSource, false, false);
			} else {
				mExoPlayer.prepare(mediaSource);
			}
		} else {
			mExoPlayer.prepare(mediaSource);
		}
		// Resetting the start time lets the first READY-and-playing state record a fresh one.
		mExoPlayer.setVolume(1f);
		mExoPlayer.setPlayWhenReady(true);
		mRadioStartTime = 0L;
	}

	private boolean isCurrentlyStreamingThis(Playable playable) {
		return mExoPlayer != null && mExoPlayer.getPlaybackState() == Player.STATE_READY
				&& playable == mCurrentlyPlaying;
	}

	private void handleStartPlayingEvents() {
		// Called on every play request, so this flag keeps the receiver from being registered
		// twice.
		if (mEventsRegistered) {
			return;
		}
		mEventsRegistered = true;
		// react to devices becoming noisy and remove headphone plug etc
		IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		mContext.registerReceiver(mNoisyReceiver, intentFilter);
	}

	private void handleStopPlayingEvents() {
		if (!mEventsRegistered) {
			return;
		}
		mEventsRegistered = false;

		// Unregistering can throw when the receiver is not registered, which is swallowed. Focus
		// is given up here too, so every stop path also releases focus.
		try {
			mContext.unregisterReceiver(mNoisyReceiver);
		} catch (Exception ignore) {
			// ignore not registered
		}
		((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
	}


	/**
	 * Needs a non-null player, which every caller checks. The listener is removed before release
	 * so its callbacks stop, and the player reference is cleared last.
	 */
	private void clearOutAll() {
		handleStopPlayingEvents();
		cancelClearOutTimer();
		mExoPlayer.removeListener(mPlayerEventListener);
		mExoPlayer.release();
		mExoPlayer = null;
		mPlayerEventListener = null;
	}

	/**
	 * Try to get the system audio focus.
	 */
	private boolean tryToGetAudioFocus() {
		// Requests lasting focus for the music stream; only a granted result returns true.
		AudioManager audioManager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * stop audio when headphones get unplugged for example
	 */
	private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(LOG_TAG, "mNoisyReceiver - onReceive so stopping");
			// A full stop, not a pause, so the receiver is unregistered and focus is given up.
			onStop();
		}
	};

	@Override
	public void onAudioFocusChange(int focusChange) {

		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (mPauseInsteadDucking) {
					// Records whether playback was running, so the focus-gain case resumes only
					// what this pause stopped.
					mPlayOnFocusGain = isCurrentlyPlaying();
					onPause();
				} else {
					// Lowers to 10% volume; setVolume ignores a player that is not ready, and
					// onPlay restores full volume on gain.
					setVolume(0.1f);
				}
				LogUtil.d(LOG_TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				LogUtil.d(LOG_TAG, "onAudioFocusChange - AUDIOFOCUS_GAIN");
				// resume playback that a focus loss paused, or restore the volume after ducking, unless
				// a phone call is active. A pause that the user made stays.
				if ((mPlayOnFocusGain || mExoPlayer != null && mExoPlayer.getPlayWhenReady())
						&& !isPhoneCallActive()) {
					onPlay();
				}
				// Cleared after every gain so an old transient loss cannot resume a later pause.
				mPlayOnFocusGain = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mPlayOnFocusGain = isCurrentlyPlaying();
				onPause();
				LogUtil.d(LOG_TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS_TRANSIENT");
				break;
			// mPlayOnFocusGain is not set here, so this pause is not resumed through that flag.
			case AudioManager.AUDIOFOCUS_LOSS:
				// lost focus, possibly for good, so pause
				onPause();
				LogUtil.d(LOG_TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS");
				break;
		}

	}

	/*
	 * is phone active with call etc
	 */
	private boolean isPhoneCallActive() {
		TelephonyManager mgr = ((TelephonyManager) mContext.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Only an off-hook call counts; a ringing phone does not block resuming.
		return mgr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
	}

	/**
	 * Sets the resume point back to 0 after a podcast ends so the next play starts from the
	 * beginning; same guards as persistCurrentPodcastPosition.
	 */
	private void resetCurrentPodcastPosition() {
		if (mExoPlayer == null) {
			return;
		}

		if (mCurrentlyPlaying == null || !mPersistPosForPodcast) {
			return;
		}

		Podcast podcast = (Podcast) mCurrentlyPlaying;
		podcast.setResumePositionInSec(0);
		mListener.onRadioPlayerPodcastTimeChanged(podcast);
	}

	/**
	 * Any pending run is removed before posting again, so at most one is queued; 150000 ms is two
	 * and a half minutes. A new Handler binds to the calling thread's looper.
	 */
	private void startClearOutTimer() {
		if (mClearOutHandler == null) {
			mClearOutHandler = new Handler();
		} else {
			mClearOutHandler.removeCallbacks(mClearOutRunnable);
		}
		mClearOutHandler.postDelayed(mClearOutRunnable, 150000L);
	}

	private void cancelClearOutTimer() {
		// A null handler means nothing is pending.
		if (mClearOutHandler == null) {
			return;
		}
		mClearOutHandler.removeCallbacks(mClearOutRunnable);
		mClearOutHandler = null;
	}

	/**
	 * Only state changes and errors are handled; the other callbacks are left empty.
	 */
	private class ExoPlayerEventListener implements Player.EventListener {

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

		}

		@Override
		public void onLoadingChanged(boolean isLoading) {

		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			LogUtil.d(LOG_TAG, "onPlayerStateChanged: playbackState=" + playbackState + " playWhenReady="
					+ playWhenReady);
			switch (playbackState) {
				case Player.STATE_BUFFERING:
					mListener.onRadioPlayerBuffering();
					break;
				// At the end the resume point is cleared, events are unregistered, the clear-out
				// timer starts and the next podcast is requested before the stop is reported.
				case Player.STATE_ENDED:
					resetCurrentPodcastPosition();
					handleStopPlayingEvents();
					startClearOutTimer();
					mListener.onPlayNextPodcast(mCurrentlyPlaying);
					// falls through to report the stop
				case Player.STATE_IDLE:
					mRadioStartTime = 0L;
					mListener.onRadioPlayerOnStopped();
					break;
				case Player.STATE_READY:
					// Cancelling the timer keeps a resumed player from being released; the start
					// time is recorded only while it is still 0.
					if (playWhenReady) {
						cancelClearOutTimer();
						if (mRadioStartTime == 0L) {
							mRadioStartTime = System.currentTimeMillis();
						}
						mListener.onRadioPlayerOnPlaying();
					} else {
						mListener.onRadioPlayerOnPaused();
					}
					break;
			}
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {

		}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			String errorString;
			switch (error.type) {
				case ExoPlaybackException.TYPE_SOURCE:
					IOException cause = error.getSourceException();
					errorString = cause.getMessage();
					break;
				case ExoPlaybackException.TYPE_RENDERER:
					mListener.onRadioPlayerFailure();
					Exception renderException = error.getRendererException();
					errorString = renderException.getMessage();
					break;
				case ExoPlaybackException.TYPE_UNEXPECTED:
					RuntimeException rex = error.getUnexpectedException();
					errorString = rex.getMessage();
					break;
				default:
					errorString = "Unknown: " + error;
					break;
			}
			mRadioStartTime = 0L;
			mListener.onRadioPlayerOnTimeoutOrError("PLAYER_ERROR_LOCAL",
					"ExoPlayer onPlayerError: what=" + errorString);
			// The player is released inside its own error callback, so later calls find mExoPlayer
			// null until onPlayInitialize builds a new one.
			clearOutAll();
			LogUtil.e(LOG_TAG, "onPlayerError: what=" + errorString);
		}

		@Override
		public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {

		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

		}

		@Override
		public void onSeekProcessed() {

		}
	}
}
