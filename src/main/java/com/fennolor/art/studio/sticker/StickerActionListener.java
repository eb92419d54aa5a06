/*
 * Callbacks through which the sticker and shop lists report back to the activity that hosts them.
 */
package com.fennolor.art.studio.sticker;

/**
 * Implemented by the activity that hosts the sticker and shop lists: a chosen item, a pack removed
 * (its id) and an item downloaded (its position).
 */
public interface StickerActionListener {
    void addSticker(StickerData sticker, int position);

    void onStringEvent(String data);

    void onIntEvent(int data);
}
