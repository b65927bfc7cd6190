/*
 * Shows news articles for one category at a time, with a horizontal row of category tabs above a
 * vertical article list. The first time the fragment becomes visible it picks the first category
 * from NewsManager and loads it; selecting another tab swaps the category and loads again. Each
 * load goes through NewsManager and shows a spinning image meanwhile. On success the adapter gets
 * the manager's articles for the current category; on failure a retry button and message appear.
 */
package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.BaseActivity;
import com.telvatro.radiolite.activities.NewsWebActivity;
import com.telvatro.radiolite.adapters.ArticleAdapter;
import com.telvatro.radiolite.adapters.SecondaryTabAdapter;
import com.telvatro.radiolite.managers.FirebaseLoaderListener;
import com.telvatro.radiolite.managers.NewsManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.NewsArticle;
import com.telvatro.radiolite.models.SecondaryTab;
import com.telvatro.radiolite.util.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFragment extends Fragment implements SecondaryTabAdapter.Listener,
        ArticleAdapter.Listener {

    /**
     * Category whose articles are shown. It is null until the fragment first becomes visible, and
     * it is compared by reference so that reselecting the same tab is ignored.
     */
    private Category mCategory;
    private ArticleAdapter mAdapter;

    private View mRefreshView;
    private ImageView mRefreshImage;
    private TextView mRefreshTV;
    private Button mRefreshButton;

    /**
     * Last value passed to setUserVisibleHint; onStart reads it to decide whether the rate-us
     * prompt may appear.
     */
    private boolean mIsFragmentVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_articles, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setUpViews looks views up through getView(), which exists once onCreateView has
        // returned, so it runs here.
        setUpViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the first visible call loads; once mCategory is set, later visibility changes leave
        // the current category and list alone. setUpDisplayList uses the refresh views bound in
        // setUpViews, so those must already exist.
        if (isVisibleToUser && mCategory == null) {
            mCategory = NewsManager.getInstance().getArticlesCategoryList().get(0);
            setUpDisplayList();
        }
        mIsFragmentVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Math.random() is uniform in [0, 1), so a visible fragment asks for the rate-us dialog on
        // about 3 of every 10 starts.
        if (mIsFragmentVisible
                && Math.random() > .7) {
            ((BaseActivity)getActivity()).showRateUsDialog();
        }
    }

    private void setUpViews() {
        setUpSecondaryTabsView();
        setUpSwipeToRefreshView();

        RecyclerView mainList = getView().findViewById(R.id.articles_main);
        mainList.setHasFixedSize(true);
        // The anonymous manager always allows vertical scrolling, and nested scrolling is switched
        // off just below, so the list does not act as a nested-scrolling child of its parent.
        mainList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        ViewCompat.setNestedScrollingEnabled(mainList, false);
        // The list starts empty; rows arrive only through notifyDataSetChanged in handleSuccess.
        mAdapter = new ArticleAdapter(getContext(), new ArrayList<NewsArticle>(), this);
        mainList.setAdapter(mAdapter);
    }

    private void setUpSwipeToRefreshView() {
        mRefreshView = getView().findViewById(R.id.article_refresh_ll_main);

        mRefreshImage = getView().findViewById(R.id.article_refresh_image);
        mRefreshButton = getView().findViewById(R.id.article_refresh_button);
        // Retry reruns the whole load for the current category, which brings the spinner back and
        // hides the button again.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpDisplayList();
            }
        });
        mRefreshTV = getView().findViewById(R.id.article_refresh_tv);
    }

    private void setUpSecondaryTabsView() {
        RecyclerView tabRecyclerView = getView().findViewById(R.id.secondary_tab_rv);
        tabRecyclerView.setHasFixedSize(true);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ViewCompat.setNestedScrollingEnabled(tabRecyclerView, false);
        tabRecyclerView.setNestedScrollingEnabled(false);
        tabRecyclerView.setAdapter(new SecondaryTabAdapter(getContext(), getSecondaryTabList(), this));
    }

    /**
     * Logs the category, shows the loading state, then asks NewsManager to load, passing false as
     * is. onUnAvailable and onUnauthorized both end in the same failure state.
     */
    private void setUpDisplayList() {
        AnalyticsLogger.logEventNewsCategorySelected(getContext(), mCategory.getName());

        showAnimationLoading();

        NewsManager.getInstance().loadNews(mCategory, false, new FirebaseLoaderListener() {
            @Override
            public void onSuccess() {
                handleSuccess();
            }

            @Override
            public void onUnAvailable() {
                handleFailure();
            }

            @Override
            public void onUnauthorized() {
                handleFailure();
            }
        });
    }

    private void showAnimationLoading() {
        mRefreshView.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.GONE);
        mRefreshTV.setVisibility(View.GONE);

        // One full turn about the image centre (0.5 of its width and height) every 700 ms, linear
        // and repeating until handleSuccess or handleFailure clears it.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        mRefreshImage.setVisibility(View.VISIBLE);
        mRefreshImage.startAnimation(anim);
    }

    private void handleSuccess() {
        // Clears the spin and hides the whole refresh panel, leaving only the list visible.
        mRefreshImage.setAnimation(null);
        mRefreshView.setVisibility(View.GONE);

        mAdapter.notifyDataSetChanged(NewsManager.getInstance().getNewsArticles(mCategory));
    }

    private void handleFailure() {
        AnalyticsLogger.logEventNewsLoadFailure(getContext());

        // The refresh panel stays visible, but the spinner is swapped for the retry button and its
        // text.
        mRefreshImage.setAnimation(null);
        mRefreshImage.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshTV.setVisibility(View.VISIBLE);
    }

    private List<SecondaryTab> getSecondaryTabList() {
        List<SecondaryTab> tabs = new ArrayList<>();
        for (Category category : NewsManager.getInstance().getArticlesCategoryList()) {
            // Each category becomes one tab, in list order, and every tab is created with the flag
            // false.
            tabs.add(new SecondaryTab(category.getDisplay(), false, category));
        }
        return tabs;
    }

    @Override
    public void onSecTabButtonClicked(SecondaryTab tab) {

    }

    @Override
    public void onSecTabSelected(SecondaryTab tab) {
        // Reselecting the current category returns early, so no extra load or analytics event
        // happens.
        if (mCategory == tab.getCategory()) return;

        mCategory = tab.getCategory();
        setUpDisplayList();
    }

    @Override
    public void onArticleAdapterItemClicked(NewsArticle newsItem) {
        AnalyticsLogger.logEventArticlesSelected(getContext());
        // Opens the article URL with the current category's display name and false; NewsFragment
        // passes true for paper sources.
        NewsWebActivity.openActivity(getContext(), newsItem.getUrl(), mCategory.getDisplay(), false);
    }
}
