// Plain stand-in for the ads SDK's AdSize; g is the banner size, 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public class d_2 {
    public static final d_2 g = new d_2(50);

    private final int heightDp;

    private d_2(int heightDp) {
        this.heightDp = heightDp;
    }

    /** getHeightInPixels */
    public int a(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density);
    }
}
