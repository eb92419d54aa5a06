/*
 * Small stateless helpers that read display and system resources, log a frame change and check
 * connectivity.
 */
package com.fennolor.art.studio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;

public class CommonUtils {
    /** A size given in pixels, as pixels of this device's display. */
    public static int getDimensionPixels(Context context, float pixels) {
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the cast only
        // truncates: 12.7 gives 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixels,
                context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, and that gives a height of
        // 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Reports that the user put the photo into another frame. */
    public static void onFrameChanged(Context context) {
        // Only writes an info log line; nothing else is recorded.
        Log.i("CommonUtils", "frame changed");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null network info means no active network, which counts as unavailable.
        return network != null && network.isConnected();
    }
}
