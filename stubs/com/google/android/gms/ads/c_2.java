// Plain stand-in for the ads SDK's AdRequest and its Builder (a_2). No ad is ever served here.
package com.google.android.gms.ads;

public class c_2 {
    private c_2() {
    }

    public static class a_2 {
        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
