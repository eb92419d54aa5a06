// Plain stand-in for the ads SDK's InterstitialAd: it never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    public h(Context context) {
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
    }

    /** loadAd: no ad is ever served */
    public void a(c_2 request) {
    }

    /** isLoaded */
    public boolean a() {
        return false;
    }

    /** setAdListener */
    public void a(a listener) {
    }

    /** show */
    public void b() {
    }
}
