/*
 * Adds the bitmap's drawing offset to the decoration data, along with placed, which StickerView
 * sets once the matrix has been positioned.
 */
package com.fennolor.art.studio.sticker;

import com.fennolor.art.studio.decorate.DecorateData;

/** Where a sticker sits: its bitmap is drawn at (offsetX, offsetY) under the matrix. */
public class StickerPlacement extends DecorateData {
    public float offsetX;
    public float offsetY;
    boolean placed;
}
