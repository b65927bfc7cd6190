/*
 * Builds a card from its own layout. Its text is the list_play_store_text string formatted with
 * the language's display name, and its button reports that language to the owner's Listener.
 * Opening the store is left to that listener.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.Language;

/**
 * A card inviting to the separate app of a language, with a button to its Play Store page.
 */
public class PlayStoreView extends LinearLayout {

    /**
     * Kept so the button click, which runs later, reports the language this card was built for.
     */
    private Language mLanguage;
    private Listener mListener;

    public PlayStoreView(Context context, Language language, Listener listener) {
        super(context);
        mLanguage = language;
        mListener = listener;
        inflate(context, R.layout.view_play_store, this);

        ((TextView) findViewById(R.id.play_store_tv)).setText(
                context.getString(R.string.list_play_store_text, language.getDisplay()));
        findViewById(R.id.play_store_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onPlayStoreLinkSelected(mLanguage);
            }
        });
    }

    public interface Listener {
        void onPlayStoreLinkSelected(Language language);
    }
}
