/*
 * Serves a podcast's audio to the player and fills the podcast stream cache as a side effect of
 * playback. createDataSource binds each new CacheDataSource to the podcast's cache file. In open,
 * the source either reads that file, when it already exists, or opens the upstream and an empty
 * ".part" file beside it. Each read then copies the upstream bytes into the part file, and end of
 * input decides whether the download counts as complete. The calls must come in the order open,
 * read, close, because close renames the part file to the cache file or deletes it, based on that
 * decision.
 */
package com.telvatro.radiolite.player;

import android.content.Context;
import android.net.Uri;

import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.util.LogUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a streamed podcast in the podcast cache (CacheUtil.getPodcastCacheFile). While the
 * upstream is read, its bytes are written to a ".part" file, which becomes the cache file when
 * the stream was read to its end. Once the cache file is there, it is read instead of the
 * upstream.
 */
public class CacheDataSourceFactory implements DataSource.Factory {

    private static final String LOG_TAG = CacheDataSourceFactory.class.getSimpleName();

    private final Context mContext;
    private final DataSource.Factory mUpstreamFactory;
    private final Podcast mPodcast;

    public CacheDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
                                  DataSource.Factory upstreamFactory, Podcast podcast) {
        mContext = context;
        mUpstreamFactory = upstreamFactory;
        mPodcast = podcast;
    }

    @Override
    public DataSource createDataSource() {
        // Each source looks the cache file up again, so a file finished by an earlier source is
        // used by the next one; CacheUtil creates the cache folder if it is missing.
        return new CacheDataSource(CacheUtil.getPodcastCacheFile(mContext, mPodcast.getCode()));
    }

    private class CacheDataSource implements DataSource {

        private final File mCacheFile;
        private final File mPartFile;
        private Uri mUri;
        private InputStream mCacheStream;
        private DataSource mUpstream;
        private OutputStream mPartStream;
        /**
         * The length the upstream announced in open, which may be C.LENGTH_UNSET; mBytesWritten is
         * compared with it at end of input.
         */
        private long mLength;
        private long mBytesWritten;
        private boolean mComplete;

        CacheDataSource(File cacheFile) {
            mCacheFile = cacheFile;
            // The part file sits in the same folder as the cache file, for example "abc" and
            // "abc.part", so close only has to rename it in place.
            mPartFile = new File(cacheFile.getPath() + ".part");
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mUri = dataSpec.uri;
            // The whole cache file is served, and its length is reported as the length of the
            // data.
            if (mCacheFile.exists()) {
                LogUtil.d(LOG_TAG, "open - from cache: " + mCacheFile.getName());
                mCacheStream = new FileInputStream(mCacheFile);
                return mCacheFile.length();
            }

            mUpstream = mUpstreamFactory.createDataSource();
            mLength = mUpstream.open(dataSpec);
            // The part file is created only after the upstream has opened, so a failed upstream
            // open leaves no part file behind.
            mPartStream = new FileOutputStream(mPartFile);
            return mLength;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (mCacheStream != null) {
                int read = mCacheStream.read(buffer, offset, readLength);
                // FileInputStream returns -1 at the end, which becomes the ExoPlayer end-of-input
                // value.
                return read < 0 ? C.RESULT_END_OF_INPUT : read;
            }

            int read = mUpstream.read(buffer, offset, readLength);
            if (read == C.RESULT_END_OF_INPUT) {
                // Complete when the whole announced length came (or no length was announced).
                mComplete = mLength == C.LENGTH_UNSET || mBytesWritten == mLength;
                return read;
            }
            // Each chunk is written before it is handed on, so the part file holds exactly the
            // bytes the player has received.
            mPartStream.write(buffer, offset, read);
            mBytesWritten += read;
            return read;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void close() throws IOException {
            // close handles both paths and sets each stream to null, so a second call does
            // nothing.
            if (mCacheStream != null) {
                mCacheStream.close();
                mCacheStream = null;
            }
            if (mPartStream != null) {
                mPartStream.close();
                mPartStream = null;
                // A stream that was not read to its end leaves nothing in the cache.
                if (mComplete) {
                    boolean renamed = mPartFile.renameTo(mCacheFile);
                    LogUtil.d(LOG_TAG, "close - cached " + mCacheFile.getName() + " renamed=" + renamed);
                } else {
                    mPartFile.delete();
                }
            }
            // The upstream is closed last, after the part file has been renamed or deleted.
            if (mUpstream != null) {
                mUpstream.close();
                mUpstream = null;
            }
        }
    }
}
