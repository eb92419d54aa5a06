/*
 * Holds a group's display name and whether it is drawn on a dark background; both are fixed at
 * construction.
 */
package com.fennolor.art.studio.sticker;

/** A named group of stickers; dark-theme groups show on a dark background. */
public class StickerGroup {
    public final String name;
    private final boolean darkTheme;

    public StickerGroup(String name, boolean darkTheme) {
        this.name = name;
        this.darkTheme = darkTheme;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }
}
