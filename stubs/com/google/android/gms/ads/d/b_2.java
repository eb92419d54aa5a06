// Plain stand-in for the ads SDK's RewardedVideoAd: no ad is ever served, so every load ends in a
// failed load (no fill) told to the listener on the main thread.
package com.google.android.gms.ads.d;

import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private static final int ERROR_CODE_NO_FILL = 3;
    private c_2 listener;

    /** setRewardedVideoAdListener */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** loadAd(adUnitId, request) */
    public void a(String adUnitId, com.google.android.gms.ads.c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.d(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** isLoaded */
    public boolean a() {
        return false;
    }

    /** show */
    public void b() {
    }
}
