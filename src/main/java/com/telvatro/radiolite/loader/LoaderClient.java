/*
 * Runs a caller-supplied background task through the support LoaderManager of a fragment or
 * activity and hands its result to a callback. Each load gets the smallest free non-negative id
 * from one static list shared by all instances, so concurrent loads do not collide. After the
 * result is delivered, the loader is destroyed and its id freed for reuse. Work starts as soon as
 * the loader starts loading and is cancelled when it stops.
 */
package com.telvatro.radiolite.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @param <D> Type of data to be return
 */

public class LoaderClient<D> {
    /**
     * Ids in use across all LoaderClient instances; an id is freed once its result has been
     * delivered, or when its loader is reset because the host was destroyed first.
     */
    private static final List<Integer> LOADER_ID_LIST
            = Collections.synchronizedList(new ArrayList<>());

    public interface LoaderClientCallback<D> {
        D onLoadInBackground();

        void onResult(D d);
    }

    /**
     * Uses the fragment's own loader manager, tying the load to the fragment's lifecycle.
     */
    public void load(Fragment fragment, LoaderClientCallback<D> callback) {
        load(fragment.getContext(), fragment.getLoaderManager(), callback);
    }

    public void load(FragmentActivity activity, LoaderClientCallback<D> callback) {
        load(activity, activity.getSupportLoaderManager(), callback);
    }

    private void load(final Context context, final LoaderManager loaderManager,
                      final LoaderClientCallback<D> callback) {
        loaderManager.initLoader(generateLoaderId(), null, new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<D>(context) {
                    @Override
                    public D loadInBackground() {
                        return callback.onLoadInBackground();
                    }

                    @Override
                    protected void onStartLoading() {
                        // No result is cached, so each start triggers a fresh background call.
                        forceLoad();
                    }

                    @Override
                    protected void onStopLoading() {
                        cancelLoad();
                    }

                    @Override
                    protected void onReset() {
                        // Removing an id already freed by onLoadFinished does nothing, so both
                        // paths can safely release it.
                        LOADER_ID_LIST.remove((Integer) getId());
                    }
                };
            }

            @Override
            public void onLoadFinished(final Loader<D> loader, final D data) {
                // Posting defers destroying the loader until onLoadFinished has returned instead
                // of destroying it from inside its own callback; new Handler() binds to the
                // calling thread's looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(data);
                        final int loaderId = loader.getId();
                        // Destroying the loader keeps it from delivering the same data again when
                        // the host restarts.
                        loaderManager.destroyLoader(loaderId);
                        synchronized (LOADER_ID_LIST) {
                            LOADER_ID_LIST.remove((Integer) loaderId);
                        }
                    }
                });
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {

            }
        });
    }

    private static int generateLoaderId() {
        synchronized (LOADER_ID_LIST) {
            // Scans upward from 0 and takes the first unused id, so freed ids are reused: with 0
            // and 2 taken, 1 is returned. The check and the add happen under one lock so two
            // callers cannot take the same id.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                if (!LOADER_ID_LIST.contains(i)) {
                    LOADER_ID_LIST.add(i);
                    return i;
                }
            }
        }

        // Reached only when every id from 0 to Integer.MAX_VALUE - 1 is already taken.
        throw new RuntimeException("Unable to generate loader id. Loader reached capacity level");
    }
}
