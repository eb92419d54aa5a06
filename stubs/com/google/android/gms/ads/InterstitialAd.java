// Plain stand-in for the Google Mobile Ads InterstitialAd: it never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad is ever served. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Ignored here; the library calls the listener, onAdClosed included.
     */
    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
