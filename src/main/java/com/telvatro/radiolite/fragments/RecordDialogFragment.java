/*
 * Records the now-playing station by copying its HTTP stream on a background RecordThread into a
 * time-stamped file in the recordings folder. Meanwhile a main-looper Handler reruns a runnable
 * each second to show the elapsed time. The record button toggles between startRecording and
 * stopRecording, and onDestroy stops any running recording. mRecordThread is both the recording
 * flag and an identity token: a thread whose stream ends by itself posts back to the main thread,
 * and onRecordingEnded acts only if that thread is still the current one. If the host implements
 * Listener, it receives the close and finish requests.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.RecordsActivity;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.StationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The record panel of the radio player. It records the playing station's stream into a new file
 * of the recordings folder while showing the elapsed time. The host implements Listener.
 */
public class RecordDialogFragment extends Fragment {

    private static final String LOG_TAG = RecordDialogFragment.class.getSimpleName();

    /**
     * This stays null when the host does not implement Listener, and the button handlers check for
     * that.
     */
    private Listener mListener;
    private TextView mTimeTV;
    private Button mRecordButton;

    /**
     * Non-null while recording.
     */
    private RecordThread mRecordThread;
    /**
     * Taken from elapsedRealtime, so the shown time is unaffected by wall-clock changes.
     */
    private long mStartTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeView();
            // Reposting itself makes a one-second loop that only removeCallbacks in stopRecording
            // ends.
            mHandler.postDelayed(this, 1000);
        }
    };

    public interface Listener {
        void onRecViewClose();

        void onFinishActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            mListener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logEventViewRecorded(getContext());
        setUpViews();
    }

    @Override
    public void onDestroy() {
        // Leaving the panel or the player ends the recording; the file keeps what was written.
        if (isCurrentlyRecording()) {
            stopRecording();
        }
        super.onDestroy();
    }

    public boolean isCurrentlyRecording() {
        return mRecordThread != null;
    }

    private void setUpViews() {
        TextView stationTV = getView().findViewById(R.id.record_tv_station);
        stationTV.setText(StationUtil.getPlayableName(StationManager.getInstance().getNowPlaying(getContext())));
        mTimeTV = getView().findViewById(R.id.record_tv_time);

        mRecordButton = getView().findViewById(R.id.record_button_record);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentlyRecording()) {
                    stopRecording();
                    // The saved toast here covers only a stop by the user. onRecordingEnded shows
                    // its own toast for streams that end by themselves.
                    Toast.makeText(getContext(), R.string.record_saved, Toast.LENGTH_LONG).show();
                } else {
                    startRecording();
                }
            }
        });

        getView().findViewById(R.id.record_button_recordings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEventViewRecordedFiles(getContext());
                startActivity(new Intent(getContext(), RecordsActivity.class));
                if (mListener != null) {
                    mListener.onFinishActivity();
                }
            }
        });

        getView().findViewById(R.id.record_ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRecViewClose();
                }
            }
        });
    }

    /**
     * The radio player shows only stations, so the now-playing item is one. The file is named
     * like "Station Name_20240131_203000.mp3".
     */
    private void startRecording() {
        Context context = getContext();
        Station station = (Station) StationManager.getInstance().getNowPlaying(context);
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(CacheUtil.getRecordingsDir(context), station.getName() + "_" + time + ".mp3");

        AnalyticsLogger.logEventStartRecording(context);
        // The thread is stored as soon as it is created, so later clicks and onDestroy see
        // isCurrentlyRecording() as true.
        mRecordThread = new RecordThread(station.getStreamURL(), StationUtil.getUserAgent(context, station), file);
        mRecordThread.start();

        mStartTime = SystemClock.elapsedRealtime();
        mRecordButton.setText(R.string.record_stop);
        // Showing the time at once gives 00:00:00 instead of the previous recording's last value
        // until the first tick.
        updateTimeView();
        mHandler.postDelayed(mTimerRunnable, 1000);
    }

    private void stopRecording() {
        // The thread is told to stop before the reference is cleared. Clearing it also turns any
        // end callback the thread already posted into a no-op in onRecordingEnded.
        mRecordThread.stopRecording();
        mRecordThread = null;
        mHandler.removeCallbacks(mTimerRunnable);
        mRecordButton.setText(R.string.record_start);
    }

    /**
     * Called on the main thread when the stream ended or failed by itself, not through a stop.
     */
    private void onRecordingEnded(RecordThread thread, boolean failed) {
        // A recording already stopped, or a fragment already destroyed, has nothing to update.
        if (mRecordThread != thread) {
            return;
        }
        stopRecording();
        Toast.makeText(getContext(), failed ? R.string.record_failed : R.string.record_saved, Toast.LENGTH_LONG).show();
    }

    private void updateTimeView() {
        // For example, 3725 seconds shows as 01:02:05: 3725/3600 = 1 hour, 3725/60 = 62, which mod
        // 60 is 2 minutes, and 3725 mod 60 is 5 seconds. Hours are not capped, so past 99 they
        // take more digits.
        long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
        mTimeTV.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }

    /**
     * Copies the stream into the file until stopped. Stopping cancels the call, which ends a read
     * that is waiting for data. The file is created only once the stream answered.
     */
    private class RecordThread extends Thread {

        private final Call mCall;
        private final File mFile;
        /**
         * Volatile because the main thread sets it while run reads it on this thread.
         */
        private volatile boolean mStopped;

        RecordThread(String url, String userAgent, File file) {
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", userAgent)
                    .build();
            mCall = new OkHttpClient().newCall(request);
            mFile = file;
        }

        void stopRecording() {
            // The flag is set before the cancel, so when the cancel makes execute or read throw,
            // run already sees mStopped and posts no end callback.
            mStopped = true;
            mCall.cancel();
        }

        @Override
        public void run() {
            boolean failed = false;
            try (Response response = mCall.execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx answer is handled like a network error: no file is written and the
                    // end is reported as a failure.
                    throw new IOException("unexpected response " + response.code());
                }
                InputStream in = response.body().byteStream();
                try (OutputStream out = new FileOutputStream(mFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // The flag is checked before each read, and a read that waits for data is
                    // ended by the cancel instead. A read returning -1 means the server closed the
                    // stream, which ends the recording with failed still false.
                    while (!mStopped && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                LogUtil.e(LOG_TAG, "recording ended: " + e.getMessage());
                failed = true;
            }

            // Only a thread that ended without a stop reports back. It posts to the main looper
            // because onRecordingEnded touches views.
            if (!mStopped) {
                final boolean endedWithFailure = failed;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordingEnded(RecordThread.this, endedWithFailure);
                    }
                });
            }
        }
    }
}
