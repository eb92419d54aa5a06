/*
 * Decodes an image file under a size limit and gates a callback behind an InterstitialAd; the two
 * static methods share no state. decode reads the bounds first, subsamples by a power of two, then
 * scales exactly so that the longer side is at most maxSize.
 */
package com.fennolor.art.studio.util.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class BitmapLoader {
    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Decodes the image file so that neither side exceeds maxSize pixels, or returns null when the
     * file is not a decodable image.
     */
    public static Bitmap decode(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still leaves the longer side at least
        // maxSize, so this step never takes the decode below the limit; a maxSize of 0 or less
        // means no limit. For 1600 px and 800: 1600/2=800 gives 2, 1600/4=400 stops, yielding 800
        // px.
        while (maxSize > 0 && longest / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can hand back the same bitmap, which must then not be recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Shows the interstitial when one has loaded and calls back once it is closed; without a loaded
     * interstitial it calls back at once. tag names the place that asks.
     */
    public static void load(final LoadCallback callback, InterstitialAd interstitial, Activity activity, String tag) {
        if (interstitial == null || !interstitial.isLoaded()) {
            callback.onLoaded();
            return;
        }
        // Replaces any listener set earlier; the callback then waits until the ad is closed.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                callback.onLoaded();
            }
        });
        interstitial.show();
    }
}
