/*
 * Builds one vertical row from the shared horizontal-scroll layout: the category's display name
 * heads it, "see all" reports the category, and a horizontal RecyclerView shows the given list
 * through SelectableListAdapter. Item taps come back to this view as the adapter's listener and
 * are passed on to the owner's Listener. The owner therefore gets both kinds of event through one
 * interface.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.SelectableListAdapter;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Selectable;

import java.util.List;

/**
 * A home page row of one category: its display name and "see all" over a horizontal list of
 * stations or podcasts.
 */
public class HorizontalScrollView extends LinearLayout implements SelectableListAdapter.Listener {

    /**
     * Kept so the "see all" click, which runs later, reports the category this row was built with.
     */
    private Category mCategory;
    private Listener mListener;

    public HorizontalScrollView(Context context, Category category,
                                List<? extends Selectable> list, Listener listener) {
        super(context);
        mCategory = category;
        mListener = listener;
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_horizontal_scroll, this);

        ((TextView) findViewById(R.id.horizontal_tv_title)).setText(category.getDisplay());
        findViewById(R.id.horizontal_tv_see_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onHorizontalViewSeeAll(mCategory);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.horizontal_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Nested scrolling is off, so this inner list does not take part in the scrolling of the
        // page that contains the row.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new SelectableListAdapter(context, list, this));
    }

    /**
     * Forwards the tapped item unchanged; the listener must be set by the time of the first tap,
     * since it is used without a check.
     */
    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        mListener.onHorizontalViewItemSelected(selectable);
    }

    public interface Listener {
        void onHorizontalViewItemSelected(Selectable item);

        void onHorizontalViewSeeAll(Category category);
    }
}
