/*
 * Holds the fixed lists behind the effect panel. For overlays and for textures there is a
 * thumbnail array and a full-image array, read by the same index, and textureTypes gives each
 * texture's blend mode. Index 0 pairs the "none" thumbnail with image 0, which is no drawable.
 * fullAccess is shared, writable state, and the two size helpers feed showDebugInfo's log line.
 */
package com.fennolor.art.studio.effect;

import android.content.Context;
import android.util.Log;

import cas.snappy.photo.crown.editor.R;

/**
 * The light overlays and textures of the effect panel. Index 0 of each list is "none"; each
 * texture's type tells how it blends onto the photo.
 */
public class EffectData {
    /**
     * Blend modes as stored in textureTypes; the values only need to differ from one another.
     */
    public static final int BLEND_SCREEN = 0;
    public static final int BLEND_MULTIPLY = 1;
    public static final int BLEND_OVERLAY = 2;

    /** Whether the items past each list's last free item are unlocked. */
    public static boolean fullAccess = false;

    public static final int[] overlayThumbs = {
            R.drawable.effect_none, R.drawable.light_1, R.drawable.light_2, R.drawable.light_3};
    public static final int[] overlayImages = {
            0, R.drawable.light_1, R.drawable.light_2, R.drawable.light_3};
    public static final int[] textureThumbs = {
            R.drawable.effect_none, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3};
    public static final int[] textureImages = {
            0, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3};
    /**
     * One entry per textureThumbs slot, so index 2 (texture_2) blends as BLEND_OVERLAY.
     */
    public static final int[] textureTypes = {
            BLEND_SCREEN, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN};

    public interface InitListener {
        void onInit();
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface EffectListener {
        void onLocked();
    }

    /** The most memory, in bytes, that the app may use. */
    public static double getMemorySize() {
        // maxMemory is a long; a double holds it exactly up to 2^53 bytes.
        return Runtime.getRuntime().maxMemory();
    }

    /** The side of a list item, in pixels. */
    public static int getItemSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.effect_item_size);
    }

    public static void showDebugInfo(Context context) {
        Log.d("EffectData", "memory " + getMemorySize() + " bytes, item size " + getItemSize(context) + " px");
    }
}
