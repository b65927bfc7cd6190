package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.SettingsPreference;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.service.BluetoothReceiver;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;

/**
 * Hosts the settings fragment and carries out the settings that reach beyond it: the app reset,
 * the Bluetooth receiver and the service's ducking behaviour.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsPreference.FragmentInterface {

    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    private MediaBrowserCompat mMediaBrowser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Connected in onStart and disconnected in onStop, only to tell the service about the
        // ducking setting.
        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks,
                null);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsPreference(), SettingsPreference.class.getSimpleName())
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMediaBrowser.connect();
    }

    @Override
    protected void onStop() {
        mMediaBrowser.disconnect();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                    try {
                        MediaControllerCompat mediaController = new MediaControllerCompat(
                                SettingsActivity.this, token);
                        MediaControllerCompat.setMediaController(SettingsActivity.this, mediaController);
                    } catch (RemoteException e) {
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };

    /**
     * The preferences are already cleared; the loaded state is dropped and the app starts again
     * from the splash screen in a new task.
     */
    @Override
    public void onAppResetCalled() {
        StationManager.getInstance().clearInstance();
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The switch has stored its new value before the fragment calls this.
     */
    @Override
    public void onBluetoothChanged() {
        boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_auto_start_player_through_bluetooth), false);
        BluetoothReceiver.setEnabled(this, isEnabled);
    }

    /**
     * The service reads the preference again when it gets this action.
     */
    @Override
    public void onPauseDuckChanged() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        // Null when the browser never connected.
        if (mediaController != null) {
            mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.pause-duck-changed", null);
        }
    }
}
