/*
 * Builds the radio home screen. A tab row of action buttons comes first, then one horizontal row
 * of main-language stations per main category. After that comes a section for other languages,
 * with a row per language and a PlayStoreView wherever that language has a store link. Station
 * taps from these views are passed to the host BaseActivity's handleSelectedPlayable; see-all
 * callbacks query RadioManager again and open SelectableListActivity; tab buttons open screens
 * chosen by matching the tab's name. The view tree is built once in onActivityCreated, and
 * pull-to-refresh only hides the spinner after 1.5 seconds.
 */
package com.telvatro.radiolite.fragments;

import android.content.Intent;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.BaseActivity;
import com.telvatro.radiolite.activities.RecordsActivity;
import com.telvatro.radiolite.activities.RefreshListActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.adapters.SecondaryTabAdapter;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.SecondaryTab;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.util.ActivityUtil;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.views.HorizontalScrollView;
import com.telvatro.radiolite.views.OtherLangScrollView;
import com.telvatro.radiolite.views.OtherLanguagesView;
import com.telvatro.radiolite.views.PlayStoreView;

import java.util.ArrayList;
import java.util.List;

public class RadiosFragment extends Fragment implements
    SwipeRefreshLayout.OnRefreshListener, SecondaryTabAdapter.Listener,
    HorizontalScrollView.Listener, OtherLangScrollView.Listener, PlayStoreView.Listener {

  private LinearLayout mMainLayout;
  private SwipeRefreshLayout mRefreshLayout;

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_radios, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setUpSwipeToRefreshView();
    setUpViews();
  }

  @Override
  public void onRefresh() {
    // Nothing is reloaded; the spinner is simply dismissed 1500 ms after the pull.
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
    mMainLayout = getView().findViewById(R.id.radios_ll_main);

    setUpSecondaryTabsView();
    setUpStationsByCategory();
    setUpOtherLanguages();
  }

  private void setUpStationsByCategory() {
    List<Category> categories = RadioManager.getInstance().getMainCategories();

    // The transition is started before the rows are added, so they slide in from the end edge.
    TransitionManager.beginDelayedTransition(mMainLayout, new Slide(Gravity.END));

    // Every main category gets a row, including one whose station list is empty.
    for (Category category : categories) {
      List<Station> list = RadioManager.getInstance().getMainLanguageRadiosByCategory(category);
      HorizontalScrollView view = new HorizontalScrollView(getContext(), category, list, this);
      mMainLayout.addView(view);
    }
  }

  private void setUpOtherLanguages() {
    List<Language> otherLanguages = RadioManager.getInstance().getOtherLanguages();
    // With no other languages, neither the section header nor any per-language rows are added.
    if (otherLanguages == null || otherLanguages.isEmpty()) {
      return;
    }
    OtherLanguagesView otherLanguagesView = new OtherLanguagesView(getContext());
    mMainLayout.addView(otherLanguagesView);

    for (Language language : otherLanguages) {
      // Stations are looked up by the language's name in the map returned by getRadiosByLanguage;
      // onOtherLanguageSeeAll uses the same lookup.
      List<Station> list = RadioManager.getInstance().getRadiosByLanguage().get(language.getName());
      OtherLangScrollView otherLangScrollView =
          new OtherLangScrollView(getContext(), language, list, this);
      mMainLayout.addView(otherLangScrollView);

      // TextUtils.isEmpty treats null as empty, so the store row is added only for a language with
      // a non-empty link.
      if (!TextUtils.isEmpty(language.getPlayStoreLink()) ) {
        mMainLayout.addView(new PlayStoreView(getContext(), language, this));
      }
    }
  }

  private void setUpSecondaryTabsView() {
    RecyclerView rv = getView().findViewById(R.id.secondary_tab_rv);
    rv.setHasFixedSize(true);
    LinearLayoutManager llm =
        new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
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

  /**
   * Search, recently played and favorites are always present. The recorded tab is added only if
   * recordings exist when this runs, and this runs only from onActivityCreated, so a later
   * recording shows no tab until the views are rebuilt.
   */
  private List<SecondaryTab> getSecondaryTabList() {
    List<SecondaryTab> list = new ArrayList<>();
    list.add(new SecondaryTab(getString(R.string.search), R.drawable.ic_search_red, true));
    list.add(new SecondaryTab(getString(R.string.recently_played), R.drawable.ic_music_note_red, true));
    list.add(new SecondaryTab(getString(R.string.favorites), R.drawable.ic_favorite_red, true));
    if (!CacheUtil.getAllRecordedFile(getContext()).isEmpty()) {
      list.add(new SecondaryTab(getString(R.string.recorded), R.drawable.ic_rec_black, true));
    }
    return list;
  }

  @Override
  public void onSecTabButtonClicked(SecondaryTab item) {
    // Buttons are dispatched by comparing the tab's name with the same localized strings used in
    // getSecondaryTabList.
    String type = item.getName();
    if (type.equals(getString(R.string.recently_played))) {
      RefreshListActivity.openActivity(getContext(), RefreshListActivity.RADIO_RECENTS);
    } else if (type.equals(getString(R.string.favorites))) {
      RefreshListActivity.openActivity(getContext(), RefreshListActivity.RADIO_FAVORITES);
    } else if (type.equals(getString(R.string.recorded))) {
      Intent intent = new Intent(getContext(), RecordsActivity.class);
      startActivity(intent);
    } else if (type.equals(getString(R.string.search))) {
      Intent intent = new Intent(getContext(), SearchActivity.class);
      startActivity(intent);
    }
  }

  /**
   * None of these tabs carries a Language, so there is nothing to switch on selection.
   */
  @Override
  public void onSecTabSelected(SecondaryTab item) {
  }


  /**
   * Casts assume the host activity is a BaseActivity and that every row item is a Station.
   */
  @Override
  public void onHorizontalViewItemSelected(Selectable item) {
    ((BaseActivity)getActivity()).handleSelectedPlayable((Station) item);
  }

  @Override
  public void onHorizontalViewSeeAll(Category category) {
    // Logs the event, then re-queries the main-language stations for the category rather than
    // reusing the row's list.
    AnalyticsLogger.logEventStationSeeAllSelected(getContext());
    List<Station> list = RadioManager.getInstance().getMainLanguageRadiosByCategory(category);
    SelectableListActivity.openActivity(getContext(), category.getDisplay(), list);
  }

  @Override
  public void onOtherLanguageItemSelected(Station station) {
    ((BaseActivity)getActivity()).handleSelectedPlayable(station);
  }

  @Override
  public void onOtherLanguageSeeAll(Language language) {
    AnalyticsLogger.logEventStationSeeAllSelected(getContext());
    // Same name-keyed lookup used when the row was built, so the full list matches the row's
    // stations.
    List<Station> list = RadioManager.getInstance().getRadiosByLanguage().get(language.getName());
    SelectableListActivity.openActivity(getContext(), language.getDisplay(), list);
  }

  @Override
  public void onPlayStoreLinkSelected(Language language) {
    // Logs the language name before opening that language's store link from the host activity.
    AnalyticsLogger.logPlayStoreSelected(getContext(), language.getName());
    ActivityUtil.openPlayStore(getActivity(), language.getPlayStoreLink());
  }
}
