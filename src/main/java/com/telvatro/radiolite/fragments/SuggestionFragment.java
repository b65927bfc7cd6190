/*
 * Shows a dialog where the user suggests a new station by name, website and an unvalidated stream
 * URL. Name and website are checked as the user types and again on submit. When both pass, the
 * three fields and the Firebase instance token are turned into JSON and reported to Crashlytics as
 * a non-fatal SuggestionException. The dialog then closes and a toast confirms the submission.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.exception.SuggestionException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.Serializable;

public class SuggestionFragment extends DialogFragment {

    private EditText mName, mWebsite, mStreamUrl;
    private TextInputLayout mNameLayout, mWebsiteLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_suggestion, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by now, so setUpView can look up its children through getView().
        setUpView();
    }

    private void setUpView() {
        mName = getView().findViewById(R.id.suggestion_et_name);
        mName.addTextChangedListener(new ETTextWatchers(mName));
        mWebsite = getView().findViewById(R.id.suggestion_et_website);
        mWebsite.addTextChangedListener(new ETTextWatchers(mWebsite));
        mStreamUrl = getView().findViewById(R.id.suggestion_et_stream_url);

        mNameLayout = getView().findViewById(R.id.suggestion_til_name);
        mWebsiteLayout = getView().findViewById(R.id.suggestion_til_website);

        getView().findViewById(R.id.suggestion_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();

                // both validations run so that every error is shown
                if(!validateName() | !validateWebsite()) {
                    return;
                }
                Suggestion suggestion = new Suggestion();
                suggestion.name = mName.getText().toString();
                suggestion.website = mWebsite.getText().toString();
                suggestion.streamUrl = mStreamUrl.getText().toString();
                // getToken() can return null before a token is issued. By default Gson then leaves
                // that field out of the JSON.
                suggestion.token = FirebaseInstanceId.getInstance().getToken();

                // reporting the suggestion through Crashlytics
                SuggestionException exception = new SuggestionException(new Gson().toJson(suggestion));
                Crashlytics.logException(exception);

                dismiss();
                // Uses the button's context, since the dialog has already been dismissed.
                Toast.makeText(v.getContext(), R.string.submitted_successfully, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }


    /**
     * Passes when the trimmed name has at least 2 characters. For example, "a " trims to "a",
     * which has length 1 and fails. setErrorEnabled(false) removes the message along with its
     * reserved space.
     */
    private boolean validateName() {
        if(mName.getText().toString().trim().length() < 2) {
            mNameLayout.setError(getString(R.string.name_is_required));
            return false;
        } else {
            mNameLayout.setErrorEnabled(false);
        }

        return true;
    }


    private boolean validateWebsite() {
        // Requires at least 5 characters after trimming. No URL format check is done, so "abcde"
        // passes.
        if(mWebsite.getText().toString().trim().length() < 5) {
            mWebsiteLayout.setError(getString(R.string.website_is_required));
            return false;
        } else {
            mWebsiteLayout.setErrorEnabled(false);
        }

        return true;
    }



    /**
     * Re-validates its own field after each edit. The stream URL field has no watcher, and any
     * other id falls through the switch.
     */
    private class ETTextWatchers implements TextWatcher {
        private View mView;

        ETTextWatchers(View v) {
            this.mView = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (mView.getId()) {
                case R.id.suggestion_et_name: {
                    validateName();
                    break;
                }
                case R.id.suggestion_et_website: {
                    validateWebsite();
                    break;
                }
            }
        }
    }


    /**
     * Payload for Gson, whose field names become the JSON keys. The outer class sets these private
     * fields directly.
     */
    private class Suggestion implements Serializable {
        private String name, website, streamUrl, token;

        Suggestion() {

        }
    }
}
