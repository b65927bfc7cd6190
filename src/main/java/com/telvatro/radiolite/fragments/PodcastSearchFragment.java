/*
 * Filters the full podcast list by the search text and shows the matches in a RecyclerView;
 * tapping a result opens its detail screen. onActivityCreated copies PodcastManager's podcasts
 * into mPodcastHeadList. setUpViews then builds the search view, adapter and scroll listener, and
 * expands the search view at once whenever any arguments bundle is present. Each query change is
 * logged and replaces the adapter's list, and empty text shows the whole list in alphabetical
 * order. The keyboard is hidden when the list starts scrolling or the fragment becomes invisible,
 * and submitting only clears focus.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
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
import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.adapters.StationSearchAdapter;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.SearchAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PodcastSearchFragment extends Fragment
    implements SearchView.OnQueryTextListener, StationSearchAdapter.Listener {

  /**
   * Copy of the manager's list, so the in-place sort in getAlphabetically reorders only this
   * fragment's list.
   */
  private List<PodcastHead> mPodcastHeadList;

  private SearchView mSearchView;
  private RecyclerView mRecyclerView;
  private StationSearchAdapter mAdapter;

  /**
   * Created at the end of setUpViews; onStart attaches it and onStop detaches it, so it only
   * reacts while the fragment is started.
   */
  private ScrollEvent mScrollEvent;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    return inflater.inflate(R.layout.fragment_search, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mPodcastHeadList = new ArrayList<>(PodcastManager.getInstance().getAllPodcasts());
    setUpViews(getArguments() != null);
}

  @Override
  public void onStart() {
    super.onStart();
    if (mRecyclerView != null) {
      mRecyclerView.addOnScrollListener(mScrollEvent);
    }
  }

  @Override
  public void onStop() {
    if (mRecyclerView != null) {
      mRecyclerView.removeOnScrollListener(mScrollEvent);
    }
    super.onStop();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // hideKeyBoard reads the search view's window token, so it is skipped when setUserVisibleHint
    // arrives before the views exist.
    if (!isVisibleToUser && mSearchView != null) {
      hideKeyBoard();
    }
    super.setUserVisibleHint(isVisibleToUser);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Clearing focus drops the keyboard; returning false leaves the SearchView's default submit
    // handling in place.
    mSearchView.clearFocus();
    return false;
  }

  @Override
  public boolean onQueryTextChange(String searchString) {
    AnalyticsLogger.logEventPodcastSearch(getContext(), searchString);
    // Filtering runs synchronously on every text change over the whole of mPodcastHeadList.
    mAdapter.updateList(getDisplayList(searchString));
    return false;
  }

  @Override
  public void onSearchItemClicked(Selectable item) {
    PodcastDetailActivity.openActivity(getContext(), (PodcastHead) item);
  }

  //expandSearch : expand the search view right away
  private void setUpViews(boolean expandSearch) {
    mSearchView = getView().findViewById(R.id.search_sv);
    if (expandSearch) {
      mSearchView.onActionViewExpanded();
    }

    // A click anywhere on the search view opens it for typing, not only a click on its icon.
    mSearchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mSearchView.setIconified(false);
      }
    });

    mSearchView.setOnQueryTextListener(this);

    mRecyclerView = getView().findViewById(R.id.search_rv_results);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // A null query yields the full alphabetical list as the initial content.
    mAdapter = new StationSearchAdapter(getContext(), getDisplayList(null), this, false);
    mRecyclerView.setAdapter(mAdapter);

    mScrollEvent = new ScrollEvent();
  }

  private List<PodcastHead> getDisplayList(String query) {
    if (TextUtils.isEmpty(query)) {
      // Returns mPodcastHeadList itself after sorting it in place, not a new list.
      return getAlphabetically();
    }

    // Normalises the query, for example "  Rock " becomes "rock"; item names are passed to
    // isStringMatches unchanged.
    query = query.trim().toLowerCase(Locale.US);
    List<PodcastHead> list = new ArrayList<>();
    for (PodcastHead item : mPodcastHeadList) {
      if (SearchAlgorithm.isStringMatches(item.getName(), query)) {
        list.add(item);
      }
    }
    return list;
  }

  private List<PodcastHead> getAlphabetically() {
    Collections.sort(mPodcastHeadList, new Comparator<PodcastHead>(){
      public int compare(PodcastHead object1, PodcastHead object2) {
        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones, for
        // example "Zen" before "art".
        return object1.getName().compareTo(object2.getName());
      }
    });
    return mPodcastHeadList;
  }

  private void hideKeyBoard() {
    InputMethodManager inputManager = (InputMethodManager)
        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    IBinder binder = mSearchView.getWindowToken();
    // Flags of 0 hide the soft keyboard unconditionally for the search view's window.
    inputManager.hideSoftInputFromWindow(binder, 0);
  }

  class ScrollEvent extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      // Any non-idle state, whether dragging or settling, hides the keyboard as soon as scrolling
      // begins.
      if (newState != RecyclerView.SCROLL_STATE_IDLE) {
        hideKeyBoard();
      }
    }
  }

}
