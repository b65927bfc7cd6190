package com.telvatro.radiolite.managers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvatro.radiolite.models.AdsKey;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

/**
 * Holds the ads key (ad unit ids and the share link) read from the "adMob" node.
 */
public class AdMobManager {

    private static AdMobManager sManager;

    /**
     * Null until a local or online load succeeds.
     */
    private AdsKey mAdsKey;

    public static AdMobManager getInstance() {
        if (sManager == null) {
            sManager = new AdMobManager();
        }
        return sManager;
    }

    private AdMobManager() {}

    @Nullable
    public AdsKey getAdsKey() {
        return mAdsKey;
    }

    /**
     * True while the end time (ms) stored under KEY_REWARDED_AD is still ahead of now.
     */
    public boolean isRewardedUser(Context context) {
        long rewardedUntil = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PreferenceHelper.KEY_REWARDED_AD, 0);
        return rewardedUntil > System.currentTimeMillis();
    }

    /**
     * A matching remote version reuses the cached ads key JSON; any other version fetches it from
     * the database.
     */
    public void loadAdsKey(Context context, long remoteVersion, FirebaseLoaderListener listener) {
        if (PreferenceHelper.isSameRemoteVersion(context, remoteVersion,
                PreferenceHelper.KEY_AD_MOB_CONFIG_VERSION)) {
            loadAdsKeyFromLocal(context, listener);
        } else {
            loadAdsKeyOnline(context, listener);
        }
    }

    private void loadAdsKeyFromLocal(Context context, FirebaseLoaderListener listener) {
        String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_AD_MOB_CONFIG);

        // An empty or unusable cache falls through to an online fetch.
        if (TextUtils.isEmpty(json)) {
            loadAdsKeyOnline(context, listener);
            return;
        }

        AdsKey adsKey = new Gson().fromJson(json, AdsKey.class);
        if (adsKey == null) {
            loadAdsKeyOnline(context, listener);
            return;
        }

        mAdsKey = adsKey;
        if (listener != null) listener.onSuccess();
    }

    private void loadAdsKeyOnline(final Context context, final FirebaseLoaderListener listener) {
        FirebaseDatabase
                .getInstance()
                .getReference(FirebaseUtil.DB_NODE_AD_MOB)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        AdsKey adsKey = dataSnapshot.getValue(AdsKey.class);

                        // The previously loaded key is kept when the node holds nothing usable.
                        if (adsKey == null) {
                            if (listener != null) listener.onUnAvailable();
                            return;
                        }

                        mAdsKey = adsKey;
                        PreferenceHelper.setString(context, PreferenceHelper.KEY_AD_MOB_CONFIG,
                                new Gson().toJson(adsKey));
                        if (listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (listener != null) listener.onUnauthorized();
                    }
                });
    }
}
