/*
 * Dialog that collects free-text feedback and reports it as a non-fatal Crashlytics exception.
 * newInstance stores in the arguments whether the dialog was opened from the rate-us flow.
 * setUpViews reads that flag to change the prompt and to pick which exception type and thank-you
 * message are used. Submitting requires non-empty trimmed text, bundles it with the Firebase
 * instance token, dismisses the dialog and shows a centred toast.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.exception.AppIssueException;
import com.telvatro.radiolite.exception.RatingsFeedBackException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.Serializable;

public class FeedbackFragment extends DialogFragment {

    private static final String FRAGMENT_ARG = "fragment_arg";

    private boolean mIsFromRateUs;

    private EditText mEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the Material alert dialog theme from Lollipop (API 21) up and a Holo light dialog
        // theme below it; neither shows a title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_feedback, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taps outside the dialog do not close it; the two buttons close it through dismiss.
        getDialog().setCanceledOnTouchOutside(false);

        setUpViews();
    }

    private void setUpViews() {
        mEditText =  getView().findViewById(R.id.feedback_edit_text);
        // Expects the arguments bundle set by newInstance; if the key is absent from that bundle,
        // the flag defaults to false.
        mIsFromRateUs = getArguments().getBoolean(FRAGMENT_ARG, false);

        if (mIsFromRateUs) {
            TextView tv = getView().findViewById(R.id.feedback_text_view);
            // In rate-us mode the body text changes and the separate title view is hidden.
            tv.setText(R.string.please_take_a_movement_rating);
            getView().findViewById(R.id.feedback_text_view_title).setVisibility(View.GONE);
        }

        getView().findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();

                // The text is trimmed, so whitespace-only input counts as empty and is rejected
                // with a toast while the dialog stays open.
                String feedback = mEditText.getText().toString().trim();

                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(getContext(), getString(R.string.please_enter), Toast.LENGTH_LONG).show();
                    return;
                }

                Issue issue = new Issue();
                issue.mesage = feedback;
                issue.token = FirebaseInstanceId.getInstance().getToken();

                // The dialog is dismissed before the report is logged, so the thank-you toast
                // appears over the underlying screen.
                dismiss();

                String msg;
                if (mIsFromRateUs) {
                    // Gson serialises the Issue to JSON such as {"mesage":"...","token":"..."},
                    // leaving out a null token because Gson skips nulls by default. The JSON
                    // string goes to the exception, which Crashlytics records as a non-fatal
                    // report; rate-us feedback and general issues use different exception classes
                    // and thank-you strings.
                    Crashlytics.logException(new RatingsFeedBackException(new Gson().toJson(issue)));
                    msg = getString(R.string.thanks_for_your_feedback);
                } else {
                    Crashlytics.logException(new AppIssueException(new Gson().toJson(issue)));
                    msg = getString(R.string.thanks_for_feedback);
                }

                Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                // The toast text is centred when the standard message view is found; otherwise the
                // toast shows unchanged.
                TextView toastMsg = toast .getView().findViewById(android.R.id.message);
                if (toastMsg != null) {
                    toastMsg.setGravity(Gravity.CENTER);
                }
                toast.show();
            }
        });

        getView().findViewById(R.id.feedback_no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void hideKeyBoard() {
        // Hides the soft keyboard using the window token of the fragment's root view.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * The only path shown that sets the arguments setUpViews reads.
     */
    public static FeedbackFragment newInstance(boolean isFromRateUs) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putBoolean(FRAGMENT_ARG, isFromRateUs);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the two values that are serialised into the report; the feedback text goes in mesage.
     */
    private class Issue implements Serializable {
        private String mesage;
        private String token;
    }
}
