/*
 * Builds fresh arrays on every call from app resources; both methods list the shapes group first
 * and the night group second.
 */
package com.fennolor.art.studio.data;

import android.content.Context;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.sticker.StickerGroup;

/** The sticker groups that ship with the app: the drawables of each group, and its name. */
public class BuiltinStickers {
    /**
     * Each inner array holds the drawable ids of one group, three per group.
     */
    public static int[][] getColorGroups() {
        return new int[][] {
                {R.drawable.sticker_shape_1, R.drawable.sticker_shape_2, R.drawable.sticker_shape_3},
                {R.drawable.sticker_night_1, R.drawable.sticker_night_2, R.drawable.sticker_night_3}
        };
    }

    public static StickerGroup[] getStickerGroups(Context context) {
        // The shapes group is built with false and the night group with true.
        return new StickerGroup[] {
                new StickerGroup(context.getString(R.string.sticker_group_shapes), false),
                new StickerGroup(context.getString(R.string.sticker_group_night), true)
        };
    }
}
