package com.telvatro.radiolite.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.StationSearchFragment;

/**
 * The station search in favorite-selection mode: a tap on a station marks or unmarks it as a
 * favorite, which the search adapter does itself.
 */
public class AddFavoritesActivity extends SimpleBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_search_for_result);
        getSupportActionBar().setTitle(R.string.add_favorites_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.search_fl_container, StationSearchFragment.newInstance(true, true), StationSearchFragment.class.getSimpleName())
                .commit();
    }
}
