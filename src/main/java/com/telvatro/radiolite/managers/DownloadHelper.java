package com.telvatro.radiolite.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads podcast episodes into CacheUtil's podcast download file, one download per podcast
 * code. Each download is written to a temporary file that is renamed when complete.
 */
public class DownloadHelper {

    private static final String LOG_TAG = DownloadHelper.class.getSimpleName();

    private static DownloadHelper sHelper;

    public interface Listener {
        void onDownloadComplete(Podcast podcast);
        void onDownloadFailed(Podcast podcast);
    }

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Download ids of the running downloads keyed by podcast code. Changed only on the main
     * thread.
     */
    private final Map<String, Long> mDownloads = new HashMap<>();
    private long mLastDownloadId;

    @Nullable
    private Listener mListener;

    public static DownloadHelper getInstance() {
        if (sHelper == null) {
            sHelper = new DownloadHelper();
        }
        return sHelper;
    }

    private DownloadHelper() {}

    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    public boolean isCurrentlyDownloading(@NonNull Podcast podcast) {
        return mDownloads.containsKey(podcast.getCode());
    }

    /**
     * Starts downloading the podcast's stream URL.
     *
     * @return -1 when this podcast is already downloading, else the id of the new download
     */
    public long initialize(Context context, @NonNull final Podcast podcast) {
        if (isCurrentlyDownloading(podcast)) {
            return -1;
        }

        final long downloadId = ++mLastDownloadId;
        mDownloads.put(podcast.getCode(), downloadId);

        final File file = CacheUtil.getPodcastDownloadFile(context, podcast.getCode());
        final File tempFile = new File(file.getParentFile(), file.getName() + ".part");

        Request request = new Request.Builder().url(podcast.getStreamURL()).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(LOG_TAG, "download failed: " + e.getMessage());
                onFinished(podcast, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = false;
                try {
                    if (response.isSuccessful()) {
                        BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
                        try {
                            sink.writeAll(response.body().source());
                        } finally {
                            sink.close();
                        }
                        success = tempFile.renameTo(file);
                    }
                } catch (IOException e) {
                    LogUtil.e(LOG_TAG, "download failed: " + e.getMessage());
                } finally {
                    response.close();
                }

                // A failed download leaves no partial file behind.
                if (!success) {
                    tempFile.delete();
                }
                onFinished(podcast, success);
            }
        });

        return downloadId;
    }

    /**
     * Runs on the download thread; forgets the download and tells the listener on the main
     * looper.
     */
    private void onFinished(final Podcast podcast, final boolean success) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloads.remove(podcast.getCode());
                if (mListener == null) return;
                if (success) {
                    mListener.onDownloadComplete(podcast);
                } else {
                    mListener.onDownloadFailed(podcast);
                }
            }
        });
    }
}
