package com.telvatro.radiolite.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvatro.radiolite.R;

/**
 * The heading above the other-languages rows of the radios page.
 */
public class OtherLanguagesView extends LinearLayout {

    public OtherLanguagesView(Context context) {
        super(context);
        inflate(context, R.layout.view_other_languages, this);
    }
}
