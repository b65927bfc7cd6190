/*
 * Starts playback when a Bluetooth device connects. onReceive reacts only to ACL-connected
 * broadcasts, checks the auto-start preference and, if it is on, launches the splash screen with
 * auto-start in a fresh task. setEnabled turns the component on or off, so the system delivers
 * these broadcasts only while it is enabled.
 */
package com.telvatro.radiolite.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.util.LogUtil;

/**
 * Starts the app and plays the last station when a Bluetooth device connects, if the setting is
 * on. The manifest declares it disabled; the setting enables it through {@link #setEnabled}.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = BluetoothReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if (!BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            return;
        }
        // The preference defaults to off, so a missing setting launches nothing.
        boolean isAutoStart = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_auto_start_player_through_bluetooth), false);
        LogUtil.d(LOG_TAG, "onReceive - ACL connected, auto start: " + isAutoStart);
        if (!isAutoStart) {
            return;
        }

        Intent splashIntent = new Intent(context, SplashScreenActivity.class);
        // NEW_TASK is needed when starting from a receiver context, and CLEAR_TASK restarts the
        // app's task cleanly.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashIntent.putExtra(HomeActivity.EXTRA_AUTO_START, true);
        context.startActivity(splashIntent);
    }

    /**
     * Enables or disables this receiver's component.
     */
    public static void setEnabled(Context context, boolean isEnabled) {
        ComponentName componentName = new ComponentName(context, BluetoothReceiver.class);
        // DONT_KILL_APP keeps the running app alive when the component state changes.
        context.getPackageManager().setComponentEnabledSetting(componentName,
                isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
