/*
 * Builds one row for another language from the shared horizontal-scroll layout. The language's
 * display name heads it, "see all" reports the language, and a horizontal RecyclerView shows its
 * stations through SelectableListAdapter. Taps come back as Selectable and are cast to Station
 * before reaching the owner's Listener.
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
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * A radios page row of another language: its display name and "see all" over a horizontal list of
 * its stations. A language without stations (null list) gets an empty row.
 */
public class OtherLangScrollView extends LinearLayout implements SelectableListAdapter.Listener {

    /**
     * Kept so the later "see all" click reports the language this row was built for.
     */
    private Language mLanguage;
    private Listener mListener;

    public OtherLangScrollView(Context context, Language language, List<Station> list, Listener listener) {
        super(context);
        mLanguage = language;
        mListener = listener;
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_horizontal_scroll, this);

        ((TextView) findViewById(R.id.horizontal_tv_title)).setText(language.getDisplay());
        findViewById(R.id.horizontal_tv_see_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onOtherLanguageSeeAll(mLanguage);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.horizontal_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Nested scrolling is off, so the inner list does not scroll together with the page
        // holding the row.
        recyclerView.setNestedScrollingEnabled(false);
        // A null list is replaced by a new empty one, so the adapter always gets a list; the row
        // then shows its header with no cells.
        recyclerView.setAdapter(new SelectableListAdapter(context,
                list == null ? new ArrayList<Station>() : list, this));
    }

    /**
     * The adapter is given only Station items, so the cast holds as long as it reports items from
     * that list.
     */
    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        mListener.onOtherLanguageItemSelected((Station) selectable);
    }

    public interface Listener {
        void onOtherLanguageItemSelected(Station station);

        void onOtherLanguageSeeAll(Language language);
    }
}
