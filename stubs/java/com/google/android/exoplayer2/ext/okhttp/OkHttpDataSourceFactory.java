/*
 * Stand-in for ExoPlayer 2.8's extension-okhttp OkHttpDataSourceFactory: its data sources make a
 * GET through the given OkHttp client with the given User-Agent header.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each data source gets only the client and User-Agent; the bandwidth meter is ignored, so no
 * transfer events reach it as they would in ExoPlayer.
 */
public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final Call.Factory mCallFactory;
    private final String mUserAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent,
            DefaultBandwidthMeter bandwidthMeter) {
        mCallFactory = callFactory;
        mUserAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource(mCallFactory, mUserAgent);
    }

    private static final class OkHttpDataSource implements DataSource {

        private final Call.Factory mCallFactory;
        private final String mUserAgent;
        private Uri mUri;
        private Response mResponse;
        private InputStream mStream;

        OkHttpDataSource(Call.Factory callFactory, String userAgent) {
            mCallFactory = callFactory;
            mUserAgent = userAgent;
        }

        /**
         * Returns the Content-Length, or C.LENGTH_UNSET when the server sends none (a live
         * stream). A failed request or a response other than 2xx throws.
         */
        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mUri = dataSpec.uri;
            Request request = new Request.Builder()
                    .url(dataSpec.uri.toString())
                    .header("User-Agent", mUserAgent)
                    .build();
            mResponse = mCallFactory.newCall(request).execute();
            if (!mResponse.isSuccessful()) {
                int code = mResponse.code();
                close();
                // A plain IOException here, where ExoPlayer throws its
                // InvalidResponseCodeException carrying the response code and headers.
                throw new IOException("Response code: " + code);
            }
            mStream = mResponse.body().byteStream();
            long length = mResponse.body().contentLength();
            return length < 0 ? C.LENGTH_UNSET : length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int read = mStream.read(buffer, offset, readLength);
            return read < 0 ? C.RESULT_END_OF_INPUT : read;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void close() {
            if (mResponse != null) {
                mResponse.close();
            }
            mResponse = null;
            mStream = null;
        }
    }
}
