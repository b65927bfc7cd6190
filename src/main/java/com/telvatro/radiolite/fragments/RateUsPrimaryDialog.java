/*
 * Shows the rate-us layout as a titleless dialog and wires its three buttons once the view exists.
 * Every button stores an answer through StationManager.rateNowSelection, logs an analytics event
 * tagged with isPrimary(), and dismisses. "Rate now" also opens the store page for this app's
 * package, and "no" follows up with the feedback dialog. Subclasses change only isPrimary(), which
 * selects the stored "later" value and the event flag.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.util.ActivityUtil;
import com.telvatro.radiolite.util.AnalyticsLogger;

/**
 * The first "do you like the app" prompt. Each answer is stored with StationManager.rateNowSelection,
 * which decides when a prompt shows again; "no" opens the feedback dialog.
 */
public class RateUsPrimaryDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate rather
        // than in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_us, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView() is non-null inside setUpViews.
        setUpViews();
    }

    /**
     * True for the first prompt, false for the prompt shown again after an earlier answer.
     */
    protected boolean isPrimary() {
        return true;
    }

    private void setUpViews() {
        getView().findViewById(R.id.rate_us_button_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                StationManager.getInstance().rateNowSelection(context, StationManager.RATING_DONE);
                AnalyticsLogger.logEventRateUs(context, true, isPrimary());
                ActivityUtil.openPlayStore(getActivity(), context.getPackageName());
                dismiss();
            }
        });

        getView().findViewById(R.id.rate_us_button_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The first prompt stores RATING_LATER, and a subclass whose isPrimary() returns
                // false stores RATING_LATER_RESET.
                StationManager.getInstance().rateNowSelection(context,
                        isPrimary() ? StationManager.RATING_LATER : StationManager.RATING_LATER_RESET);
                AnalyticsLogger.logEventRateUs(context, false, isPrimary());
                dismiss();
            }
        });

        getView().findViewById(R.id.rate_us_button_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is taken before dismiss, so the feedback dialog is shown through
                // the activity's fragment manager and not through this dialog, which is being
                // removed.
                FragmentActivity activity = getActivity();
                StationManager.getInstance().rateNowSelection(activity, StationManager.RATING_NO);
                AnalyticsLogger.logEventLikeYourAppNo(activity, isPrimary());
                dismiss();
                FeedbackFragment.newInstance(true).show(activity.getSupportFragmentManager(),
                        FeedbackFragment.class.getSimpleName());
            }
        });
    }
}
