/*
 * Shows the currently selected podcast episode and controls its playback through the media session
 * of RadioService. onStart reloads the views if the selection changed and connects the media
 * browser. On connection a MediaControllerCompat is built, attached to the activity and given
 * controllerCallback. onStop detaches it and disconnects. Playback-state changes go to
 * updateUiWithPlayBackState, which sets the buttons, the description and the play/pause tag that
 * the main button reads on click. While playing, a one-second handler loop sends a stream-status
 * custom action, and session extras carry times, errors, cast and selection changes back into the
 * views.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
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
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.AdUtil;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;

import java.util.Locale;

public class Mp3PlayerActivity extends BaseActivity {

	private static final String LOG_TAG = Mp3PlayerActivity.class.getSimpleName();

	/**
	 * Holds the item read by setUpViews. onStart compares it by reference with StationManager's
	 * now-playing item, and the like, previous and next handlers use it as their key.
	 */
	private Podcast mNowPlaying;

	private TextView mStationName;
	private TextView mDescriptionTV;
	private TextView mCurrentTimeTV;
	private TextView mTotalTimeTV;
	private ImageView mMainImage;
	private LinearLayout mCastContainer;
	private ImageButton mPlayPauseMainIB;
	private ImageButton mStopSecIB;
	private ImageButton mLikeIB;
	private ImageButton mPreviousIB;
	private ImageButton mNextIB;

	private SeekBar mSeekBar;
	private ProgressBar mProgressBar;
	private RelativeLayout mSeekBarContainer;

	/**
	 * Stays true until the first STATE_PLAYING, so the buffering text reads as connecting only
	 * before playback has ever started.
	 */
	private boolean mIsConnecting=true;

	/**
	 * The runnable reposts itself after each status request. The loop therefore runs every second
	 * until stopStatusUpdateTimer removes the pending post.
	 */
	private Handler mStatusHandler=new Handler();
	private Runnable mStatusRunnable=new Runnable() {
		@Override
		public void run() {
			MediaControllerCompat.getMediaController(Mp3PlayerActivity.this)
					.getTransportControls().sendCustomAction("com.telvatro.radiolite.stream-status", null);
			startStatusUpdateTimer();
		}
	};

	/**
	 * Last seek bar value. updateTheProgress treats it as a percentage of the total time.
	 */
	private int mProgress;
	private MediaBrowserCompat mMediaBrowser;
	/**
	 * Read by the delayed ad runnable, so a banner is not loaded into an activity that has already
	 * been destroyed.
	 */
	private boolean mIsDestroyed;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3_player);
		getSupportActionBar().setTitle(R.string.now_playing);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Only created here. It is connected in onStart and disconnected in onStop, and connection
		// results arrive in mConnectionCallbacks.
		mMediaBrowser= new MediaBrowserCompat(Mp3PlayerActivity.this,
				new ComponentName(Mp3PlayerActivity.this, RadioService.class),
				mConnectionCallbacks,
				null);

		// Must run before setUpViews, which writes into the view fields assigned here.
		initializeViews();
		setUpViews();

		// Loads the banner three seconds after creation. The container is emptied first so
		// repeated loads do not stack views.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout adContainer = findViewById(R.id.mp3_main_ad_view);
				if (adContainer != null && !mIsDestroyed) {
					adContainer.removeAllViews();
					AdUtil.showAndLoadSpecialBanner(adContainer);
				}
			}
		}, 3000);

	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so a still-pending ad runnable sees it.
		mIsDestroyed=true;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reference comparison: it redraws only when another item was selected while this screen
		// was stopped.
		if(mNowPlaying!= StationManager.getInstance().getNowPlaying(this))
			setUpViews();
		mMediaBrowser.connect();
	}

	@Override
	public void onStop() {
		// Polling is cancelled before disconnecting, because the runnable goes through the media
		// controller.
		stopStatusUpdateTimer();
		if (MediaControllerCompat.getMediaController(this) != null)
			MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
		mMediaBrowser.disconnect();
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Relies on the menu built by super containing the alarm and settings items, and swaps in
		// their white icons.
		menu.findItem(R.id.menu_alarm).setIcon(R.drawable.ic_alarm_add_white);
		menu.findItem(R.id.menu_settings).setIcon(R.drawable.ic_settings_white);
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// The custom exit animation is applied only below Lollipop.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			overridePendingTransition(
				R.anim.hold, R.anim.slide_in_down);
	}

	private void initializeViews() {
		mMainImage = findViewById(R.id.mp3_main_iv);
		mStationName = findViewById(R.id.mp3_station_name_tv);
		mDescriptionTV = findViewById(R.id.mp3_station_description_tv);
		mCastContainer = findViewById(R.id.mp3_ll_cast);

		mPlayPauseMainIB= findViewById(R.id.mp3_play_pause_ib);
		mPlayPauseMainIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Integer state last stored by updateUiWithPlayBackState.
				// setUpViews already sets it during onCreate, so it is present before any click.
				controlMediaStateMainButton((Integer)v.getTag());
			}
		});

		mStopSecIB= findViewById(R.id.mp3_stop_ib);
		mStopSecIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaControllerCompat.getMediaController(Mp3PlayerActivity.this)
						.getTransportControls().stop();
			}
		});

		mProgressBar = findViewById(R.id.mp3_loading_pb);
		mSeekBarContainer = findViewById(R.id.mp3_seek_control_rl);
		// The seek controls stay hidden until a PAUSED or PLAYING state shows them.
		mSeekBarContainer.setVisibility(View.INVISIBLE);
		SeekBar dummySeekBar = findViewById(R.id.mp3_dummy_sb);
		// mutate gives this thumb its own drawable state, so making it fully transparent does not
		// change other seek bars sharing the drawable.
		dummySeekBar.getThumb().mutate().setAlpha(0);
		mSeekBar = findViewById(R.id.mp3_seek_to_sb);
		mTotalTimeTV = findViewById(R.id.mp3_total_time_tv);
		// Starting at 0L lets updateTheProgress compute 0 before any status arrives.
		// updateTimeToView stores only positive totals, so a later zero total keeps the previous
		// tag.
		mTotalTimeTV.setTag(0L);
		mCurrentTimeTV = findViewById(R.id.mp3_current_time_tv);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for both user drags and setProgress calls from updateStreamStatus, so the
				// current-time label follows either.
				mProgress=progress;
				updateTheProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops polling so status updates do not move the thumb during a drag. Polling
				// resumes only when a new STATE_PLAYING arrives.
				stopStatusUpdateTimer();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends the raw progress value, on the same 0–100 scale that updateStreamStatus
				// writes, as the seek position.
				MediaControllerCompat.getMediaController(Mp3PlayerActivity.this)
						.getTransportControls().seekTo(seekBar.getProgress());
			}

			private void updateTheProgress() {
				Long totalTime= (Long) mTotalTimeTV.getTag();
				if(totalTime==null) return;

				// Example: a 3600 s total at progress 25 gives 3600*25/100 = 900 s, shown as
				// "15:00".
				updateTimeToView(mCurrentTimeTV,totalTime*mProgress/100);
			}
		});

		findViewById(R.id.mp3_forward_30_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls()
						.sendCustomAction("com.telvatro.radiolite.stream_forward_30",null);
				// Moves the label at once instead of waiting for the next status poll.
				updateCurrentTimeBy30(30);
			}
		});

		findViewById(R.id.mp3_reply_30_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls()
						.sendCustomAction("com.telvatro.radiolite.stream_reverse_30",null);
				updateCurrentTimeBy30(-30);
			}
		});

		mLikeIB= findViewById(R.id.mp3_like_ib);
		mLikeIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored favourite flag first, shows the icon and toast for the flipped
				// value, then stores the flip.
				boolean isSet=PodcastManager.getInstance().isPodcastSetAsFavorite(v.getContext(),
						mNowPlaying.getPodcastHeadCode());
				if(isSet){
					((ImageButton) v).setImageResource(R.drawable.ic_like);
					Toast.makeText(v.getContext(),R.string.removed_from_your_list,
							Toast.LENGTH_LONG).show();
				}else{
					((ImageButton) v).setImageResource(R.drawable.ic_liked);
					Toast.makeText(v.getContext(),R.string.added_to_your_fav_list,
							Toast.LENGTH_LONG).show();
				}
				AnalyticsLogger.logEventMp3FavoriteSetTo(Mp3PlayerActivity.this);
				PodcastManager.getInstance().setPodcastFavorite(v.getContext(),
						mNowPlaying.getPodcastHeadCode(), !isSet);
			}
		});

		mPreviousIB= findViewById(R.id.mp3_player_previous_ib);
		mPreviousIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no previous item the button is disabled and nothing changes. Otherwise the
				// button stays enabled only if the new item has its own predecessor.
				Podcast newPodcastToPlay = PodcastManager.getInstance().getPreviousPodcastToPlay(mNowPlaying);
				if(newPodcastToPlay==null){
					mPreviousIB.setEnabled(false);
					return;
				}

				boolean shouldEnabled=PodcastManager.getInstance()
						.getPreviousPodcastToPlay(newPodcastToPlay)!=null;

				mPreviousIB.setEnabled(shouldEnabled);

				// The selection must be stored before setUpViews, which reads now-playing from
				// StationManager and then recomputes both the previous and next buttons for the
				// new item.
				StationManager.getInstance().setSelectedPlayable(Mp3PlayerActivity.this, newPodcastToPlay);
				setUpViews();
				handlePlayWithAdWithoutNavigation();
			}
		});

		mNextIB= findViewById(R.id.mp3_player_next_ib);
		mNextIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Mirrors the previous button: with no next item it is disabled, otherwise it
				// stays enabled only if the new item has a successor.
				Podcast newPodcastToPlay = PodcastManager.getInstance().getNextPodcastToPlay(mNowPlaying);
				if(newPodcastToPlay==null){
					mNextIB.setEnabled(false);
					return;
				}

				boolean shouldEnabled=PodcastManager.getInstance()
						.getNextPodcastToPlay(newPodcastToPlay)!=null;

				mNextIB.setEnabled(shouldEnabled);

				StationManager.getInstance().setSelectedPlayable(Mp3PlayerActivity.this, newPodcastToPlay);
				setUpViews();
				handlePlayWithAdWithoutNavigation();
			}
		});
	}

	private void setUpViews() {
		// Casts the now-playing item to Podcast, so this screen expects the selection to be a
		// podcast.
		mNowPlaying = (Podcast) StationManager.getInstance().getNowPlaying(this);
		try {
			// Any exception thrown while building the image request is swallowed, so the rest of
			// the view setup still runs.
			Glide.with(this)
					.load(mNowPlaying.getImageURL())
					.apply(new RequestOptions()
							.placeholder(R.drawable.bg_player_default_image)
							.diskCacheStrategy(DiskCacheStrategy.DATA))
					.into(mMainImage);
		} catch (Exception ignored) {
		}
		mStationName.setText(mNowPlaying.getName());
		// With no stream URL the screen shows the error state. Otherwise it shows buffering until
		// the session reports a real state.
		if(TextUtils.isEmpty(mNowPlaying.getStreamURL()))
			updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
		else
			updateUiWithPlayBackState(PlaybackStateCompat.STATE_BUFFERING);

		mLikeIB.setImageResource(PodcastManager.getInstance().
				isPodcastSetAsFavorite(this,mNowPlaying.getPodcastHeadCode())?
				R.drawable.ic_liked: R.drawable.ic_like);

		// Each navigation button is enabled only when the manager returns a neighbour for the
		// current item.
		mPreviousIB.setEnabled(PodcastManager.getInstance()
				.getPreviousPodcastToPlay(mNowPlaying)!=null);

		mNextIB.setEnabled(PodcastManager.getInstance()
				.getNextPodcastToPlay(mNowPlaying)!=null);
	}

	@Override
	@SuppressWarnings("all")
	protected void controlMediaStateMainButton(int state) {
		AnalyticsLogger.logEventMp3MainControl(this);
		// Example mapping: NONE, STOPPED or ERROR sends play, PLAYING sends pause, and PAUSED
		// sends the resume custom action. BUFFERING and any other state fall to default and send
		// nothing.
		switch (state){
			default:
				break;

			case PlaybackStateCompat.STATE_NONE:
			case PlaybackStateCompat.STATE_STOPPED:
			case PlaybackStateCompat.STATE_ERROR:
				MediaControllerCompat.getMediaController(Mp3PlayerActivity.this)
						.getTransportControls().play();
				break;

			case PlaybackStateCompat.STATE_PLAYING:
				MediaControllerCompat.getMediaController(Mp3PlayerActivity.this)
						.getTransportControls().pause();
				break;

			case PlaybackStateCompat.STATE_PAUSED:
				MediaControllerCompat.getMediaController(Mp3PlayerActivity.this)
						.getTransportControls()
						.sendCustomAction("com.telvatro.radiolite.resume",null);
				break;
		}

	}

	private void updateUiWithPlayBackState(int state) {
		// Every branch stores the state in the main button's tag for the click handler. The
		// default branch covers states not listed here, such as NONE and STOPPED.
		switch (state){
			default:
				mProgressBar.setIndeterminate(false);
				mDescriptionTV.setText(mNowPlaying.getDescription());
				mPlayPauseMainIB.setEnabled(true);
				mPlayPauseMainIB.setImageResource(R.drawable.ic_play_enabled);
				mPlayPauseMainIB.setTag(state);
				mStopSecIB.setEnabled(false);
				mStopSecIB.setImageResource(R.drawable.ic_stop_disabled);
				stopStatusUpdateTimer();
				break;

			// Error shows the retry text in the primary colour and hides the seek controls, but
			// leaves play enabled so the user can retry.
			case PlaybackStateCompat.STATE_ERROR:
				mProgressBar.setIndeterminate(false);
				mProgressBar.setVisibility(View.VISIBLE);
				mSeekBarContainer.setVisibility(View.INVISIBLE);
				mDescriptionTV.setTextColor(ContextCompat.getColor(
						this,R.color.colorPrimary));
				mDescriptionTV.setText(R.string.podcast_error_try_again_later);
				mPlayPauseMainIB.setEnabled(true);
				mPlayPauseMainIB.setImageResource(R.drawable.ic_play_enabled);
				mPlayPauseMainIB.setTag(state);
				mStopSecIB.setEnabled(false);
				mStopSecIB.setImageResource(R.drawable.ic_stop_disabled);
				stopStatusUpdateTimer();
				break;

			// While buffering, play is disabled and shows a pause icon, stop is enabled and the
			// progress bar spins.
			case PlaybackStateCompat.STATE_BUFFERING:
				mProgressBar.setIndeterminate(true);
				mProgressBar.setVisibility(View.VISIBLE);
				mDescriptionTV.setTextColor(ContextCompat.getColor(
						this,R.color.player_action_enabled_bg));
				mDescriptionTV.setText(
						mIsConnecting?R.string.connecting_buffering : R.string.buffering);
				mPlayPauseMainIB.setEnabled(false);
				mPlayPauseMainIB.setImageResource(R.drawable.ic_pause_disabled);
				mPlayPauseMainIB.setTag(state);
				mStopSecIB.setEnabled(true);
				mStopSecIB.setImageResource(R.drawable.ic_stop_enabled);
				stopStatusUpdateTimer();
				break;

			// Paused shows the seek controls and leaves the status loop as it was.
			case PlaybackStateCompat.STATE_PAUSED:
				mProgressBar.setVisibility(View.INVISIBLE);
				mSeekBarContainer.setVisibility(View.VISIBLE);
				mPlayPauseMainIB.setEnabled(true);
				mPlayPauseMainIB.setImageResource(R.drawable.ic_play_enabled);
				mPlayPauseMainIB.setTag(state);
				mStopSecIB.setEnabled(true);
				mStopSecIB.setImageResource(R.drawable.ic_stop_enabled);
				break;

			case PlaybackStateCompat.STATE_PLAYING:
				// The first PLAYING clears the connecting flag, so later buffering shows the
				// shorter text.
				mIsConnecting=false;
				mProgressBar.setVisibility(View.INVISIBLE);
				mSeekBarContainer.setVisibility(View.VISIBLE);
				mDescriptionTV.setTextColor(ContextCompat.getColor(
						this,R.color.player_action_enabled_bg));
				mDescriptionTV.setText(mNowPlaying.getDescription());
				mPlayPauseMainIB.setEnabled(true);
				mPlayPauseMainIB.setImageResource(R.drawable.ic_pause_enabled);
				mPlayPauseMainIB.setTag(state);
				mStopSecIB.setEnabled(true);
				mStopSecIB.setImageResource(R.drawable.ic_stop_enabled);
				// Stopping before starting removes any pending post, so only one polling chain
				// runs.
				stopStatusUpdateTimer();
				startStatusUpdateTimer();
				// Math.random() is in [0, 1), so about four in five transitions into PLAYING call
				// showRateUsDialog.
				if(Math.random()>0.2){
					showRateUsDialog();
				}
				break;
		}
	}

	private void startStatusUpdateTimer() {
		// Posts once. Repetition comes from mStatusRunnable rescheduling itself.
		mStatusHandler.postDelayed(mStatusRunnable,1000);
	}

	private void stopStatusUpdateTimer() {
		// Removes any pending post of the runnable and does nothing when none is pending.
		mStatusHandler.removeCallbacks(mStatusRunnable);
	}

	private void managePlayerSessionUI(boolean isCasting, String castDeviceName) {
		// Shows the cast bar with the device name from the extras, or removes it from the layout
		// when not casting.
		if (isCasting) {
			mCastContainer.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.mp3_cast_tv))
					.setText(getString(R.string.casting_to,
							castDeviceName));
		}else{
			mCastContainer.setVisibility(View.GONE);
		}
	}

	private void handleMediaPlayerError(String action) {
		// Sets the generic error UI first, then replaces the text for the two cast-related error
		// actions.
		updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
		if("PLAYER_ERROR_CAST".equals(action)
				||"PLAYER_ERROR_TIMEOUT_CAST".equals(action)){
			mDescriptionTV.setText(R.string.casting_failed);
		}
	}

	private void updateStreamStatus(long currentTime, long totalTime, int bufferedPercentage) {
		updateTimeToView(mTotalTimeTV, totalTime);
		updateTimeToView(mCurrentTimeTV,currentTime);
		// Example: current 90 s of 360 s gives progress 90*100/360 = 25. A zero total sets
		// progress 0 and avoids dividing by zero.
		if(totalTime>0)
			mSeekBar.setProgress((int)(currentTime*100/totalTime));
		else
			mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(bufferedPercentage);
	}

	private void updateTimeToView(TextView tv, long timeInSeconds) {
		// Zero or negative times show "--:--" and leave the tag untouched, so the tag always holds
		// the last positive time.
		if(timeInSeconds<=0){
			tv.setText("--:--");
			return;
		}
		// Example: 3725 s splits into 1 h, 2 min, 5 s and shows "01:02:05". 125 s has no hours and
		// shows "02:05". Locale.US keeps the digits ASCII.
		int seconds = (int) (timeInSeconds % 60);
		int minutes = (int)((timeInSeconds % 3600) / 60);
		int hours   = (int) (timeInSeconds / 3600);

		if(hours<=0){
			tv.setText(String.format(Locale.US, "%02d:%02d" ,minutes, seconds));
		}else{
			tv.setText(String.format(Locale.US, "%02d:%02d:%02d",hours,minutes, seconds));
		}
		tv.setTag(timeInSeconds);
	}

	private void updateCurrentTimeBy30(long valueToAdd) {
		Long currentTime= (Long) mCurrentTimeTV.getTag();
		// Nothing happens until a positive current time has been shown. Example: 95 + 30 = 125
		// gives "02:05", while 20 - 30 shows "--:--".
		if(currentTime==null) return;

		updateTimeToView(mCurrentTimeTV,currentTime+valueToAdd);
	}

	private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state) {
			LogUtil.d(LOG_TAG,
					"controllerCallback#onPlaybackStateChanged() - "+state.getState());
			updateUiWithPlayBackState(state.getState());
		}

		@Override
		public void onExtrasChanged(Bundle extras) {
			LogUtil.d(LOG_TAG,"controllerCallback#onExtrasChanged()");
			// The keys are checked in a fixed order and only the first match is handled, so a
			// bundle holding both alarm status and stream times updates only the alarm.
			if(extras.containsKey("com.telvatro.radiolite.alarm-status")){
				handleAlarmWhite(extras.getLong("com.telvatro.radiolite.alarm-status"));
			}

			else if(extras.containsKey("com.telvatro.radiolite.player-timeout")){
				handleMediaPlayerError(extras.getString("com.telvatro.radiolite.player-timeout"));
			}

			else if(extras.containsKey("com.telvatro.radiolite.cast-session")){
				if(extras.getBoolean("com.telvatro.radiolite.cast-session")){
					managePlayerSessionUI(true,
							extras.getString("com.telvatro.radiolite.cast-device-name"));
				}else
					managePlayerSessionUI(false,null);
			}

			else if(extras.containsKey("com.telvatro.radiolite.current_stream_time")
					||extras.containsKey("com.telvatro.radiolite.stream_casting")){
				updateStreamStatus(
						extras.getLong("com.telvatro.radiolite.current_stream_time"),
						extras.getLong("com.telvatro.radiolite.total_time_from_play"),
						extras.getInt("com.telvatro.radiolite.buffered_percentage"
						));
			}

			else if(extras.getBoolean("com.telvatro.radiolite.STATION_CHANGED",false)){
				setUpViews();
			}

		}
	};

	private final MediaBrowserCompat.ConnectionCallback
			mConnectionCallbacks=new MediaBrowserCompat.ConnectionCallback() {
		@Override
		public void onConnected() {
			// Runs after mMediaBrowser.connect succeeds in onStart and uses its session token.
			MediaSessionCompat.Token token= mMediaBrowser.getSessionToken();

			MediaControllerCompat mediaController= null;
			try {
				mediaController = new MediaControllerCompat(
						Mp3PlayerActivity.this, token);
				// Attaching the controller to the activity lets the getMediaController calls
				// elsewhere in this class find it.
				MediaControllerCompat.setMediaController(Mp3PlayerActivity.this,mediaController);
				mediaController.registerCallback(controllerCallback);
				mediaController.getTransportControls()
						.sendCustomAction("com.telvatro.radiolite.media-registered",null);

				// Mirrors setUpViews: with no stream URL it shows an error. Otherwise it reflects
				// the session's current state and restarts polling.
				if(TextUtils.isEmpty(mNowPlaying.getStreamURL()))
					updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
				else{
					updateUiWithPlayBackState(mediaController.getPlaybackState().getState());
					stopStatusUpdateTimer();
					startStatusUpdateTimer();
				}
			} catch (RemoteException e) {
				// If creating the controller fails, the failure is only logged and the screen
				// keeps its previous UI.
				LogUtil.e(LOG_TAG,e.getMessage());
			}
		}
	};

}
