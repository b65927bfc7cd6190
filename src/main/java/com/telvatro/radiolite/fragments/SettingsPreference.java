/*
 * Builds the settings screen from an XML preference resource and handles taps by comparing each
 * preference key with string resources. Most taps log an analytics event and then open a dialog, a
 * web page activity, the store listing, a share chooser or a child dialog fragment. The three
 * clearing actions (app reset, podcast cache and recordings) each ask for confirmation in an
 * AlertDialog before anything is deleted. Changes the host must react to go out through
 * FragmentInterface, which is held in mListener between onAttach and onDetach.
 */
package com.telvatro.radiolite.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.WebActivity;
import com.telvatro.radiolite.managers.AdMobManager;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.util.ActivityUtil;
import com.telvatro.radiolite.util.AnalyticsLogger;

/**
 * {@link android.support.v4.app.Fragment} holding the different preferences of the application
 */

public class SettingsPreference extends PreferenceFragmentCompat {

    /**
     * Host callbacks. Stays null when the attached context does not implement FragmentInterface,
     * so every use is null-checked.
     */
    private FragmentInterface mListener;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences must be inflated before setUpViews, which looks them up by key.
        addPreferencesFromResource(R.xml.settings_preference);
        setUpViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof FragmentInterface) {
            mListener = (FragmentInterface) context;
        }
    }

    @Override
    public void onDetach() {
        // Dropped on detach so the fragment keeps no reference to a host it no longer belongs to.
        mListener = null;
        super.onDetach();
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // Wraps the default adapter so that category header rows lose their start padding once
        // bound. Other rows are left as the library binds them.
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            @SuppressLint("RestrictedApi")
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (getItem(position) instanceof PreferenceCategory) {
                    setZeroPaddingToLayoutChildren(holder.itemView);
                }
            }
        };
    }

    /**
     * Walks the view tree depth-first. Every ViewGroup with at least one child gets its start
     * padding set to 0, while top, end and bottom keep their values. Leaf views return at once,
     * and a ViewGroup with no children is left untouched because the padding call sits inside the
     * loop.
     */
    private void setZeroPaddingToLayoutChildren(View view) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup vg = (ViewGroup) view;
        int vgCnt = vg.getChildCount();
        for (int i = 0; i < vgCnt; i++) {
            setZeroPaddingToLayoutChildren(vg.getChildAt(i));
            // Runs once per child. Every pass after the first writes the same values.
            vg.setPaddingRelative(0, vg.getPaddingTop(), vg.getPaddingEnd(), vg.getPaddingBottom());
        }
    }


    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Preferences without a key, such as plain display rows, are not handled and report the
        // click as unconsumed.
        String key = preference.getKey();
        if(TextUtils.isEmpty(key)) {
            return false;
        }
        Context context = getContext();
        // Keys are compared with resource strings, so they must match the keys declared in the
        // preference XML. Each branch only causes side effects; the returned result always comes
        // from the superclass call at the end.
        if(getString(R.string.key_clear_cache).equals(key)) { // clears caches and sharedpreferences
            showClearCacheConfirmationDialog();
        } else if(getString(R.string.key_rate).equals(key)) {
            AnalyticsLogger.logEventRateUs(context);
            ActivityUtil.openPlayStore(getActivity(), context.getPackageName());
        } else if(getString(R.string.key_legal).equals(key)) { // legal.html
            AnalyticsLogger.logEventLegal(context);
            openWebView("legal.html", getString(R.string.legal));
        } else if(getString(R.string.key_privacy_policy).equals(key)) { // privacy_policy.html
            AnalyticsLogger.logEventPrivacy(context);
            openWebView("privacy_policy.html", getString(R.string.privacy_policy));
        } else if(getString(R.string.key_disclaimer).equals(key)) { // disclaimer
            AnalyticsLogger.logEventDisclaimer(context);
            openWebView("disclaimer.html", getString(R.string.disclaimer));
        } else if(getString(R.string.key_contact_us).equals(key)) {
            // Only logged. The contact row shows its address as a summary and does nothing more
            // here.
            AnalyticsLogger.logEventEmail(context);
        } else if(getString(R.string.key_auto_start_player).equals(key)) {
            AnalyticsLogger.logEventAutoStart(context);
        } else if(getString(R.string.key_auto_start_player_through_bluetooth).equals(key)) {
            AnalyticsLogger.logEventAutoBluetoothStart(context);
            if(mListener != null) {
                mListener.onBluetoothChanged();
            }
        } else if(getString(R.string.ket_pause_instead_of_ducking).equals(key)) {
            AnalyticsLogger.logEventPauseDucking(context);
            if(mListener != null) {
                mListener.onPauseDuckChanged();
            }
        } else if(getString(R.string.key_podcast_cache).equals(key)) {
            showClearPodcastCacheConfirmationDialog();
        } else if(getString(R.string.key_feedback).equals(key)) {
            AnalyticsLogger.logEventFeedback(context);
            FeedbackFragment feedbackFragment = FeedbackFragment.newInstance(false);
            feedbackFragment.show(getChildFragmentManager(), FeedbackFragment.class.getSimpleName());
        } else if(getString(R.string.key_clear_recorded).equals(key)) {
            showClearRecordedFilesConfirmationDialog();
        } else if(getString(R.string.key_suggest_new_radio_podcast).equals(key)) {
            SuggestionFragment suggestionFragment = new SuggestionFragment();
            suggestionFragment.show(getChildFragmentManager(), SuggestionFragment.class.getSimpleName());
        } else if(getString(R.string.key_next_selection_preference).equals(key)) {
            final NextFromFavoriteDialog nextFromFavoriteDialog = new NextFromFavoriteDialog();
            nextFromFavoriteDialog.show(getChildFragmentManager(), NextFromFavoriteDialog.class.getSimpleName());
        } else if(getString(R.string.key_share_selection_preference).equals(key)) {
            AnalyticsLogger.logEventSettingsShareOption(getContext());
            // The link comes from the ads configuration held by AdMobManager and is inserted into
            // the invite message text.
            final String shareLink = AdMobManager.getInstance().getAdsKey().getShareLink();
            shareLinkThroughMail(shareLink);
        }
        return super.onPreferenceTreeClick(preference);
    }


    /**
     * Sends the invite as plain text through a system chooser, so any app that accepts text/plain
     * can receive it, not only mail apps.
     */
    private void shareLinkThroughMail(final String appLink) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final String message = getString(R.string.share_invite_message, appLink);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        final Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_invite_title));
        // Skips the start when nothing can handle the intent, which would otherwise throw
        // ActivityNotFoundException.
        if(chooserIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(chooserIntent);
        }
    }


    /**
     * Sets fixed literal summaries for the version and contact rows. Both keys must exist in the
     * XML, since the results of findPreference are used without a check.
     */
    private void setUpViews() {
        Preference nameOrVersionPreference = findPreference(getString(R.string.key_app_version));
        nameOrVersionPreference.setSummary("v. 2.1.0");
        Preference emailPreference = findPreference(getString(R.string.key_contact_us));
        emailPreference.setSummary("contact@mail.example");
    }

    private void showClearCacheConfirmationDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.clear_application_title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.logEventClearApplication(getContext());
                        // commit() writes synchronously, so the cleared preferences are stored
                        // before the podcast cache is cleared and the host is told to reset.
                        getPreferenceManager().getSharedPreferences().edit().clear().commit();
                        CacheUtil.clearCachedPodcasts(getContext());
                        if(mListener != null) {
                            // The host decides what a reset means; this fragment only clears the
                            // stored data first.
                            mListener.onAppResetCalled();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }


    private void showClearPodcastCacheConfirmationDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.podcast_clear_cache_desc)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.logEventClearAllDownloadedPodcast(getContext());
                        // Clears cached podcast entries and then removes downloaded podcast files.
                        // The toast appears once both calls return.
                        CacheUtil.clearCachedPodcasts(getContext());
                        CacheUtil.deleteAllDownloadedPodcastFiles(getContext());
                        Toast.makeText(getContext(), getString(R.string.all_cleared), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }


    private void showClearRecordedFilesConfirmationDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.clear_all_recorded_desc)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.logEventClearAllRecordedFiles(getContext());
                        // Unlike the full reset, this leaves preferences and podcast caches alone.
                        CacheUtil.deleteAllRecordedRadioFile(getContext());
                        Toast.makeText(getContext(), getString(R.string.all_cleared), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Passes the asset file name and the screen title to WebActivity as the extras extra_content
     * and extra_display_name.
     */
    private void openWebView(final String content, final String displayName) {
        Bundle args = new Bundle();
        args.putString("extra_content", content);
        args.putString("extra_display_name", displayName);

        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }


    /**
     * Implemented by the host activity. onAppResetCalled fires after the full clear; the other two
     * fire when the Bluetooth auto-start row or the pause-instead-of-ducking row is tapped.
     */
    public interface FragmentInterface {
        void onAppResetCalled();
        void onBluetoothChanged();
        void onPauseDuckChanged();
    }
}
