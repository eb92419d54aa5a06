/*
 * Builds fresh arrays on each call: one row of custom drawable ids and one group, both at index 0.
 * The group is named from a string resource and has its dark theme off.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;

import cas.snappy.photo.crown.editor.R;

/** The app's own custom sticker groups, shown after the built-in ones. */
public class CustomStickers {
    public static int[][] getCustomColors() {
        return new int[][] {
                {R.drawable.sticker_custom_1, R.drawable.sticker_custom_2}
        };
    }

    public static StickerGroup[] getCustomStickers(Context context) {
        return new StickerGroup[] {
                new StickerGroup(context.getString(R.string.sticker_group_custom), false)
        };
    }
}
