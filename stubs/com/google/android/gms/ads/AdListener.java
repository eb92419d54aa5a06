// Plain stand-in for the Google Mobile Ads AdListener: only onAdClosed, the one callback the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
