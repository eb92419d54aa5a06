/*
 * Fills one shared list once, when the class is first loaded, with a sticker for each overlay
 * drawable; every caller sees that same list.
 */
package com.fennolor.art.studio.data;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.sticker.StickerData;

import java.util.ArrayList;
import java.util.List;

/** The overlays that ship with the app, laid over the whole photo. */
public class StickerCatalog {
    public static final List<StickerData> stickers = new ArrayList<>();

    static {
        for (int resId : new int[] {R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3}) {
            stickers.add(new StickerData(resId));
        }
    }
}
