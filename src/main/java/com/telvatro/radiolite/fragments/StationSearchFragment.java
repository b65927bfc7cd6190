/*
 * Runs an offline search over the stations RadioManager holds, copying them once into mStationList
 * when the activity is created. Every text change in the SearchView goes through getStationList,
 * which returns either the whole list sorted by name or the stations whose names match the
 * normalized query. That list is handed to the adapter. Picking a result passes the station to the
 * host BaseActivity, and the keyboard is hidden when the fragment becomes invisible or the results
 * list scrolls.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.BaseActivity;
import com.telvatro.radiolite.adapters.StationSearchAdapter;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.SearchAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * {@link Fragment} for performing search among different stations offline.
 * This {@link android.support.v7.widget.SearchView} searches the names
 * of all available stations
 */

public class StationSearchFragment extends Fragment
    implements SearchView.OnQueryTextListener, StationSearchAdapter.Listener {

    /**
     * Argument keys read in setUpViews. The fragment must be created through newInstance, because
     * getArguments() is dereferenced without a null check.
     */
    private static final String ARG_INVOKE_KEYBOARD = "ARG_INVOKE_KEYBOARD";
    private static final String ARG_IS_FAVORITE_SELECTION = "ARG_IS_FAVORITE_SELECTION";

    private SearchView mSearchView;
    private List<Station> mStationList;
    private RecyclerView mRecyclerView;
    private StationSearchAdapter mAdapter;
    private ScrollEvent mScrollEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A separate ArrayList, so the in-place sort below does not reorder RadioManager's own
        // list.
        mStationList = new ArrayList<>(RadioManager.getInstance().getAllRadios());
        setUpViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mRecyclerView != null) {
            // onActivityCreated runs before onStart, so mScrollEvent is already built here. onStop
            // removes it again, so listeners do not stack up on the next start.
            mRecyclerView.addOnScrollListener(mScrollEvent);
        }
    }

    @Override
    public void onStop() {
        if(mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollEvent);
        }
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint can arrive before the view exists, hence the check on mSearchView.
        if(!isVisibleToUser && mSearchView != null) {
            hideKeyBoard();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only drops focus from the search field. Returning false leaves the SearchView's default
        // submit handling in place.
        mSearchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Fires on every text change, so typing a word logs one event per character.
        AnalyticsLogger.logEventStationSearch(getContext(), newText);
        mAdapter.updateList(getStationList(newText));
        return false;
    }

    /**
     * Assumes the host is a BaseActivity and every item is a Station; anything else throws
     * ClassCastException.
     */
    @Override
    public void onSearchItemClicked(Selectable selectable) {
        ((BaseActivity) getActivity()).handleSelectedPlayable((Station) selectable);
    }

    private void setUpViews() {
        mSearchView = getView().findViewById(R.id.search_sv);

        // expand the search view if this fragment should invoke the keyboard
        if(getArguments().getBoolean(ARG_INVOKE_KEYBOARD)) {
            mSearchView.onActionViewExpanded();
        }
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);
            }
        });
        mSearchView.setOnQueryTextListener(this);

        mRecyclerView = getView().findViewById(R.id.search_rv_results);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with the full alphabetical list, which is mStationList itself rather
        // than a copy.
        mAdapter = new StationSearchAdapter(getContext(), getStationList(null), this, getArguments().getBoolean(ARG_IS_FAVORITE_SELECTION));
        mRecyclerView.setAdapter(mAdapter);
        mScrollEvent = new ScrollEvent();
    }

    /**
     * An empty or null query returns every station sorted by name. Otherwise the query is trimmed
     * and lower-cased with Locale.US before matching, so "  Jazz " becomes "jazz". A
     * whitespace-only query is not empty and reaches SearchAlgorithm as "".
     */
    private List<Station> getStationList(String query) {
        // if query parameter is empty
        if(TextUtils.isEmpty(query)) {
            return getStationsAlphabetically(); // Return Alphabetically ordered stations
        } else {
            query = query.trim().toLowerCase(Locale.US);
            List<Station> searchedStationList = new ArrayList<>();
            for(Station station : mStationList) {
                // if station name matches the query
                if(SearchAlgorithm.isStringMatches(station.getName(), query)) {
                    searchedStationList.add(station);
                }
            }
            return searchedStationList;
        }
    }


    private List<Station> getStationsAlphabetically() {
        // Sorts in place with String.compareTo, which is case-sensitive: "Zeta FM" sorts before
        // "alpha radio" because uppercase letters order first.
        Collections.sort(mStationList, new Comparator<Station>() {
            @Override
            public int compare(Station station1, Station station2) {
                return station1.getName().compareTo(station2.getName());
            }
        });
        return mStationList;
    }


    private void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }


    public static StationSearchFragment newInstance(boolean invokeKeyboard,
                                                    boolean isFavoriteSelection) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_INVOKE_KEYBOARD, invokeKeyboard);
        args.putBoolean(ARG_IS_FAVORITE_SELECTION, isFavoriteSelection);

        StationSearchFragment fragment = new StationSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // on scroll hide keyboard.
    class ScrollEvent extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Dragging and settling both hide the keyboard; only the idle state leaves it alone.
            if(newState != RecyclerView.SCROLL_STATE_IDLE) {
                hideKeyBoard();
            }
        }
    }
}
