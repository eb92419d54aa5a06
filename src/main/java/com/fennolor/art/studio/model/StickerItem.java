/*
 * Holds either a pack folder path or an array of drawable resource ids. The constructor used
 * decides which one, and the other getter returns null.
 */
package com.fennolor.art.studio.model;

/** One tab of the sticker panel: a pack folder, or the drawable resources of a built-in group. */
public class StickerItem {
    private String path;
    private int[] colors;

    public StickerItem(String path) {
        this.path = path;
    }

    public StickerItem(int[] colors) {
        this.colors = colors;
    }

    public String getPath() {
        return path;
    }

    public int[] getColors() {
        return colors;
    }
}
