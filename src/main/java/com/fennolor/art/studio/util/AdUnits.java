/*
 * Reads the banner, interstitial and rewarded ad unit ids from string resources; nothing is
 * cached, so each call asks the context again.
 */
package com.fennolor.art.studio.util;

import android.content.Context;

import cas.snappy.photo.crown.editor.R;

/** The ad unit ids of the banners and the interstitial. */
public class AdUnits {
    public static String getBannerUnitId(Context context) {
        return context.getString(R.string.banner_ad_unit_id);
    }

    public static String getInterstitialUnitId(Context context) {
        return context.getString(R.string.interstitial_ad_unit_id);
    }

    public static String getRewardedUnitId(Context context) {
        return context.getString(R.string.rewarded_ad_unit_id);
    }
}
