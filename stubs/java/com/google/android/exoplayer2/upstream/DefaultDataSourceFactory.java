/*
 * Stand-in for ExoPlayer 2.8's upstream.DefaultDataSourceFactory: its data sources read file:
 * addresses themselves and hand every other address (http, https) to the given upstream factory.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Context and bandwidth meter are ignored; unlike ExoPlayer's DefaultDataSource, asset and content
 * addresses are not read locally but go to the upstream factory like http.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory mBaseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
            DataSource.Factory baseDataSourceFactory) {
        mBaseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource(mBaseDataSourceFactory);
    }

    private static final class DefaultDataSource implements DataSource {

        private final DataSource.Factory mBaseDataSourceFactory;
        private DataSource mBaseDataSource;
        private InputStream mFileStream;
        private Uri mUri;

        DefaultDataSource(DataSource.Factory baseDataSourceFactory) {
            mBaseDataSourceFactory = baseDataSourceFactory;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mUri = dataSpec.uri;
            String scheme = dataSpec.uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                File file = new File(dataSpec.uri.getPath());
                mFileStream = new FileInputStream(file);
                // Always the whole file length, where ExoPlayer returns the bytes left after the
                // spec's position.
                return file.length();
            }
            mBaseDataSource = mBaseDataSourceFactory.createDataSource();
            return mBaseDataSource.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (mFileStream != null) {
                int read = mFileStream.read(buffer, offset, readLength);
                return read < 0 ? C.RESULT_END_OF_INPUT : read;
            }
            return mBaseDataSource.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void close() throws IOException {
            try {
                if (mFileStream != null) {
                    mFileStream.close();
                }
                if (mBaseDataSource != null) {
                    mBaseDataSource.close();
                }
            } finally {
                mFileStream = null;
                mBaseDataSource = null;
            }
        }
    }
}
