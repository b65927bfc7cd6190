/*
 * Hosts a station search fragment and returns the chosen station to the calling activity as a
 * result instead of playing it.
 */
package com.telvatro.radiolite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.StationSearchFragment;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Station;

public class SearchStationsActivity extends BaseActivity {

    /**
     * Result intent key holding the chosen Station.
     */
    public static final String EXTRA_RESULT = "station_config";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_search_for_result);

        // After a configuration change the fragment manager has restored the search fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.search_fl_container, StationSearchFragment.newInstance(false, false), StationSearchFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void handleSelectedPlayable(Playable playable) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, (Station)playable);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
