package com.fennolor.art.studio.util;

import android.content.Context;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d.b_2;

/** The rewarded video ad that unlocks locked shop packs. */
public class AdManager {
    private static AdManager instance;
    private final Context context;
    private final b_2 ad = new b_2();

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void setListener(com.google.android.gms.ads.d.c_2 listener) {
        ad.a(listener);
    }

    public b_2 getAd() {
        return ad;
    }

    public boolean isAdReady() {
        return ad.a();
    }

    public void showAd() {
        if (ad.a()) {
            ad.b();
        }
    }

    public void loadAd() {
        ad.a(AdUnits.getRewardedUnitId(context), new c_2.a_2().a());
    }
}
