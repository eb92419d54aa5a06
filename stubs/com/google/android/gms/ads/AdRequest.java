// Plain stand-in for the Google Mobile Ads AdRequest and its Builder. No ad is ever served here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
