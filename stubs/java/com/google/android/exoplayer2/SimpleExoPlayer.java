/*
 * Stand-in for ExoPlayer 2.8's SimpleExoPlayer: a plain player without decoding. It opens the
 * source through its data source chain on a background thread (so an unreachable stream fails
 * and a reachable one goes from buffering to ready), then keeps reading the source to its end or
 * until stopped. While ready and playing, the position follows SystemClock.elapsedRealtime().
 * Every source is taken as 128 kbit/s: a source of known length lasts bytes * 8 / 128000 seconds
 * and ends there (a LoopingMediaSource plays it its count of times); a source of unknown length
 * (a live stream) has no duration and never ends. Listener callbacks come on the main looper.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private static final String TAG = "SimpleExoPlayer";

    /** At 128 kbit/s, 16 bytes last a millisecond. */
    private static final long BYTES_PER_MS = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<>();

    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private float mVolume = 1f;
    private AudioAttributes mAudioAttributes;

    private Loader mLoader;
    private long mLength = C.LENGTH_UNSET;
    private int mLoopCount = 1;

    /** The position (all loops together) at mPositionRealtime. */
    private long mPositionMs;
    private long mPositionRealtime;

    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            long total = getTotalDurationMs();
            if (mState != STATE_READY || total == C.TIME_UNSET) {
                return;
            }
            if (getRawPositionMs() >= total) {
                setState(STATE_ENDED);
            } else {
                scheduleEndCheck();
            }
        }
    };

    SimpleExoPlayer() {}

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    public void setAudioAttributes(AudioAttributes audioAttributes) {
        mAudioAttributes = audioAttributes;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getVolume() {
        return mVolume;
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * Starts reading the source. With resetPosition false, a seek made before keeps its place.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        cancelLoader();
        syncPosition();
        if (resetPosition) {
            mPositionMs = 0;
        }
        mLength = C.LENGTH_UNSET;
        mLoopCount = mediaSource instanceof LoopingMediaSource
                ? ((LoopingMediaSource) mediaSource).getLoopCount() : 1;
        mLoader = new Loader(mediaSource);
        setState(STATE_BUFFERING);
        Thread thread = new Thread(mLoader, "ExoPlayerStandIn:Loader");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        syncPosition();
        mPlayWhenReady = playWhenReady;
        scheduleEndCheck();
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(playWhenReady, mState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    /**
     * A source of known length goes back to its start; a live stream stays at the live edge, its
     * current position.
     */
    @Override
    public void seekToDefaultPosition() {
        seekTo(getDuration() == C.TIME_UNSET ? getCurrentPosition() : 0);
    }

    /**
     * Seeks inside the current loop, clamped to 0 and to the duration when that is known. A ready
     * player reports buffering and then ready again, as the real one does after a seek.
     */
    @Override
    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        long duration = getDuration();
        if (duration != C.TIME_UNSET) {
            long loopStart = duration > 0 ? (getRawPositionMs() / duration) * duration : 0;
            position = loopStart + Math.min(position, duration);
        }
        mPositionMs = position;
        mPositionRealtime = SystemClock.elapsedRealtime();
        if (mState == STATE_READY) {
            setState(STATE_BUFFERING);
            setState(STATE_READY);
        }
        scheduleEndCheck();
    }

    @Override
    public void stop() {
        cancelLoader();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        cancelLoader();
        mListeners.clear();
        mHandler.removeCallbacks(mEndCheck);
        syncPosition();
        mState = STATE_IDLE;
    }

    /**
     * The duration of one loop, or C.TIME_UNSET when the length is not known.
     */
    @Override
    public long getDuration() {
        return mLength == C.LENGTH_UNSET ? C.TIME_UNSET : mLength / BYTES_PER_MS;
    }

    @Override
    public long getCurrentPosition() {
        long raw = getRawPositionMs();
        long duration = getDuration();
        if (duration == C.TIME_UNSET) {
            return raw;
        }
        if (raw >= getTotalDurationMs()) {
            return duration;
        }
        return raw % duration;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    /**
     * Bytes read of the length; 0 when the length is not known.
     */
    @Override
    public int getBufferedPercentage() {
        if (mLoader == null || mLength == C.LENGTH_UNSET) {
            return 0;
        }
        if (mLength == 0) {
            return 100;
        }
        return (int) Math.min(100, mLoader.mBytesRead * 100 / mLength);
    }

    private boolean isClockRunning() {
        return mState == STATE_READY && mPlayWhenReady;
    }

    private long getTotalDurationMs() {
        long duration = getDuration();
        return duration == C.TIME_UNSET ? C.TIME_UNSET : duration * mLoopCount;
    }

    private long getRawPositionMs() {
        long raw = mPositionMs;
        if (isClockRunning()) {
            raw += SystemClock.elapsedRealtime() - mPositionRealtime;
        }
        long total = getTotalDurationMs();
        return total == C.TIME_UNSET ? raw : Math.min(raw, total);
    }

    /**
     * Folds the time played so far into mPositionMs, before the clock starts or stops.
     */
    private void syncPosition() {
        mPositionMs = getRawPositionMs();
        mPositionRealtime = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        syncPosition();
        mState = state;
        scheduleEndCheck();
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }

    private void scheduleEndCheck() {
        mHandler.removeCallbacks(mEndCheck);
        long total = getTotalDurationMs();
        if (!isClockRunning() || total == C.TIME_UNSET) {
            return;
        }
        mHandler.postDelayed(mEndCheck, Math.max(0, total - getRawPositionMs()));
    }

    private void cancelLoader() {
        if (mLoader != null) {
            mLoader.mCanceled = true;
        }
    }

    private void onSourceOpened(Loader loader, long length) {
        if (loader != mLoader || loader.mCanceled) {
            return;
        }
        mLength = length;
        setState(STATE_READY);
    }

    /**
     * Like the real player: the error first, then the idle state.
     */
    private void onSourceError(Loader loader, IOException error) {
        if (loader != mLoader || loader.mCanceled) {
            return;
        }
        loader.mCanceled = true;
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        for (EventListener listener : mListeners) {
            listener.onPlayerError(exception);
        }
        setState(STATE_IDLE);
    }

    /**
     * Opens the source and reads it to its end, or until canceled.
     */
    private final class Loader implements Runnable {

        private final MediaSource mMediaSource;
        private volatile boolean mCanceled;
        private volatile long mBytesRead;

        Loader(MediaSource mediaSource) {
            mMediaSource = mediaSource;
        }

        @Override
        public void run() {
            DataSource dataSource = mMediaSource.getDataSourceFactory().createDataSource();
            try {
                final long length = dataSource.open(new DataSpec(mMediaSource.getUri()));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSourceOpened(Loader.this, length);
                    }
                });
                byte[] buffer = new byte[8192];
                while (!mCanceled) {
                    int read = dataSource.read(buffer, 0, buffer.length);
                    if (read == C.RESULT_END_OF_INPUT) {
                        break;
                    }
                    mBytesRead += read;
                }
            } catch (final IOException e) {
                Log.w(TAG, "source failed: " + mMediaSource.getUri(), e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSourceError(Loader.this, e);
                    }
                });
            } finally {
                try {
                    dataSource.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed", e);
                }
            }
        }
    }
}
