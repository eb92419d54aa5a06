/*
 * Keeps one process-wide rewarded video ad behind a lazily created single instance. Callers set a
 * listener, call loadAd with the unit id from AdUnits, and later call showAd, which does nothing
 * until the ad has loaded.
 */
package com.fennolor.art.studio.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/** The rewarded video ad that unlocks locked shop packs. */
public class AdManager {
    private static AdManager instance;
    private final Context context;
    private final RewardedVideoAd ad = new RewardedVideoAd();

    private AdManager(Context context) {
        // Keeps the application context rather than the caller's, so the single instance does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void setListener(com.google.android.gms.ads.reward.RewardedVideoAdListener listener) {
        ad.setRewardedVideoAdListener(listener);
    }

    public RewardedVideoAd getAd() {
        return ad;
    }

    public boolean isAdReady() {
        return ad.isLoaded();
    }

    public void showAd() {
        if (ad.isLoaded()) {
            ad.show();
        }
    }

    public void loadAd() {
        ad.loadAd(AdUnits.getRewardedUnitId(context), new AdRequest.Builder().build());
    }
}
