/*
 * Adds the text and its anchor point to DecorateData; moved is a package field that TextDecorView
 * sets and StickerRenderer saves and restores.
 */
package com.fennolor.art.studio.decorate;

/**
 * A text on the photo, centred on (x, y) on screen. Until it is first moved it is in its default
 * state, drawn without its matrix.
 */
public class TextData extends DecorateData {
    final String text;
    final float x;
    final float y;
    boolean moved;

    public TextData(String text, float x, float y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public boolean isDefault() {
        return !moved;
    }
}
