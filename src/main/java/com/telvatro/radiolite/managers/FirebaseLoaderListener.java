package com.telvatro.radiolite.managers;

/**
 * Result of a database load.
 */

public interface FirebaseLoaderListener {

    /**
     * The data was loaded.
     */
    void onSuccess();

    /**
     * The data was read but holds nothing usable.
     */
    void onUnAvailable();

    /**
     * The read was cancelled (no access or no data source).
     */
    void onUnauthorized();
}
