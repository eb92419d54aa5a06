/*
 * Adds no behaviour to Matrix; the copying constructor starts from src's values.
 */
package com.fennolor.art.studio.decorate;

import android.graphics.Matrix;

/** The placement of a sticker or text on screen. */
public class DecorateMatrix extends Matrix {
    public DecorateMatrix() {
    }

    public DecorateMatrix(Matrix src) {
        super(src);
    }
}
