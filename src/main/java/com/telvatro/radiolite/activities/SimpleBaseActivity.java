package com.telvatro.radiolite.activities;

import android.view.Menu;

/**
 * Base for screens without the app menu. They hold no media controller, so the alarm item of the
 * app menu would have nothing to send to.
 */
public abstract class SimpleBaseActivity extends BaseActivity {

    /**
     * Inflates nothing. Still returns true: with a toolbar as action bar, the up button only
     * reaches onOptionsItemSelected once the options menu has been prepared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
