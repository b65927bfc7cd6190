/*
 * Shows podcasts grouped by category for one language, with a horizontal tab row to switch
 * language or open search and podcast favorites. setUpViews stores the main language from
 * SettingsManager in mSelectedLanguage. setUpPodcastsForLanguage then rebuilds mMainLayout: an
 * optional newly-added row first, then one HorizontalScrollView for each category with podcasts in
 * that language. mSelectedLanguage is shared by the rows and the see-all handler, so it has to
 * match what is displayed. Pull-to-refresh reloads nothing; it only stops the spinner after 1.5
 * seconds.
 */
package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.Slide;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.activities.RefreshListActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.adapters.SecondaryTabAdapter;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.SecondaryTab;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.views.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class PodcastsFragment extends Fragment implements
    SwipeRefreshLayout.OnRefreshListener,
    HorizontalScrollView.Listener,
    SecondaryTabAdapter.Listener {

  /**
   * Name given to the locally built recently-added category, so onHorizontalViewSeeAll can tell it
   * apart from real categories.
   */
  private static final String RECENTLY_ADDED = "recently-added";

  private LinearLayout mMainLayout;
  private SwipeRefreshLayout mRefreshLayout;

  /**
   * Starts as the main language and is replaced whenever a different language tab is selected.
   */
  private Language mSelectedLanguage;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_podcasts, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setUpSwipeToRefreshView();
    setUpViews();
  }


  @Override
  public void onRefresh() {
    // No data is fetched here; the spinner is dismissed 1500 ms after the pull.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable(){
      @Override
      public void run() {
        if (mRefreshLayout == null) {
          return;
        }
        mRefreshLayout.setRefreshing(false);
      }
    }, 1500);
  }

  private void setUpSwipeToRefreshView() {
    mRefreshLayout = getView().findViewById(R.id.refresh_layout);
    mRefreshLayout.setOnRefreshListener(this);
    mRefreshLayout.setColorSchemeColors(
        ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight),
        ContextCompat.getColor(getActivity(), R.color.colorPrimary)
    );
  }

  private void setUpViews() {
    mMainLayout = getView().findViewById(R.id.podcasts_main);
    setUpSecondaryTabsView();
    mSelectedLanguage = SettingsManager.getInstance().getMainLanguage();
    setUpPodcastsForLanguage(mSelectedLanguage);
  }

  private void setUpPodcastsForLanguage(Language language) {
    // Clears the previous language's rows; without this, switching tabs would append the new rows
    // below the old ones.
    mMainLayout.removeAllViews();

    List<Category> allCategories = PodcastManager.getInstance().getCategories();
    // Starting the transition before adding views makes the new rows slide in from the end edge.
    TransitionManager.beginDelayedTransition(mMainLayout, new Slide(Gravity.END));

    List<PodcastHead> recentlyAdded = PodcastManager.getInstance().getRecentlyAddedPodcasts(language);

    // The newly-added row appears only when that language has recent podcasts; its category exists
    // only here and carries RECENTLY_ADDED as its name and the localized label as its display
    // text.
    if (!recentlyAdded.isEmpty()) {
      Category category = new Category();
      category.setName(RECENTLY_ADDED);
      category.setDisplay(getString(R.string.newly_added));
      HorizontalScrollView view = new HorizontalScrollView(getContext(),
          category, recentlyAdded, this);
      mMainLayout.addView(view);
    }
    for (Category category : allCategories) {
      List<PodcastHead> list = PodcastManager.getInstance().getLanguagePodcastsByCategory(language, category);
      // Categories with no podcasts in this language get no row.
      if (list.isEmpty()) {
        continue;
      }
      HorizontalScrollView view = new HorizontalScrollView(getContext(),
          category, list, this);
      mMainLayout.addView(view);
    }
  }

  private void setUpSecondaryTabsView() {
    RecyclerView rv = getView().findViewById(R.id.secondary_tab_rv);
    rv.setHasFixedSize(true);
    // This layout manager refuses vertical scrolling and nested scrolling is turned off, so the
    // tab strip scrolls only sideways.
    LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    };
    ViewCompat.setNestedScrollingEnabled(rv, false);
    rv.setNestedScrollingEnabled(false);
    rv.setLayoutManager(llm);

    rv.setAdapter(new SecondaryTabAdapter(getContext(), getSecondaryTabList(), this));
  }

  private List<SecondaryTab> getSecondaryTabList() {
    List<SecondaryTab> list = new ArrayList<>();
    Language main = SettingsManager.getInstance().getMainLanguage();
    // Tab order is the main language, the other languages, then search and favorites. Language
    // tabs pass -1 and false and carry their Language; the search and favorites tabs pass an icon
    // and true.
    list.add(new SecondaryTab(main.getDisplay(), -1, false, main));

    List<Language> otherLanguages = PodcastManager.getInstance().getOtherLanguages();
    for (Language language : otherLanguages) {
      list.add(new SecondaryTab(language.getDisplay(), -1, false, language));
    }
    list.add(new SecondaryTab(getString(R.string.search), R.drawable.ic_search_red, true));
    list.add(new SecondaryTab(getString(R.string.favorites), R.drawable.ic_favorite_red, true));
    return list;
  }

  @Override
  public void onHorizontalViewItemSelected(Selectable item) {
    PodcastDetailActivity.openActivity(getContext(), (PodcastHead) item);
  }

  @Override
  public void onHorizontalViewSeeAll(Category category) {
    AnalyticsLogger.logEventPodcastSeeAllSelected(getContext());
    List<PodcastHead> list;
    // Recently-added podcasts are fetched again for the selected language, because that category
    // has no real podcast grouping behind it.
    if (RECENTLY_ADDED.equals(category.getName())) {
      list = PodcastManager.getInstance().getRecentlyAddedPodcasts(mSelectedLanguage);
    } else {
      list = PodcastManager.getInstance().getLanguagePodcastsByCategory(mSelectedLanguage, category);
    }
    SelectableListActivity.openActivity(getContext(), category.getDisplay(), list);
  }

  @Override
  public void onSecTabButtonClicked(SecondaryTab item) {
    String type = item.getName();
    // Tabs are matched by their displayed text against the same localized strings used to build
    // them in getSecondaryTabList.
    if (type.equals(getString(R.string.favorites))) {
      RefreshListActivity.openActivity(getContext(), RefreshListActivity.PODCASTS_FAVORITES);
    } else if (type.equals(getString(R.string.search))) {
      SearchActivity.openActivity(getContext(), true);
    }
  }

  @Override
  public void onSecTabSelected(SecondaryTab item) {
    // This is an identity comparison, so only the same Language instance counts as already
    // selected; a distinct object causes a full rebuild of the rows.
    if (mSelectedLanguage == item.getLanguage() ) {
      return;
    }
    mSelectedLanguage = item.getLanguage();
    setUpPodcastsForLanguage(mSelectedLanguage);
  }
}
