/*
 * Holds a decoration's two matrices and turns them into and back from plain float arrays, which
 * StickerRenderer uses to save and restore them.
 */
package com.fennolor.art.studio.decorate;

import android.graphics.Matrix;

/**
 * Where a decoration sits: its on-screen matrix, and its base matrix, which is the same placement
 * relative to the photo as it was when the decoration was last let go (null before that).
 */
public class DecorateData {
    private final DecorateMatrix matrix = new DecorateMatrix();
    private DecorateMatrix baseMatrix;

    public DecorateMatrix getMatrix() {
        return matrix;
    }

    public DecorateMatrix getBaseMatrix() {
        return baseMatrix;
    }

    /** Records the placement relative to imageMatrix, the photo's current transform. */
    public void setTransform(Matrix imageMatrix) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with a zero scale, leaves the previous
        // base in place.
        if (imageMatrix.invert(inverse)) {
            baseMatrix = new DecorateMatrix(matrix);
            // postConcat applies the inverse after the screen matrix, so the base maps the
            // decoration into the photo's own coordinates.
            baseMatrix.postConcat(inverse);
        }
    }

    /**
     * Returns the nine entries in the order Matrix.getValues gives them.
     */
    float[] values(Matrix source) {
        float[] values = new float[9];
        source.getValues(values);
        return values;
    }

    void restore(float[] values, float[] base) {
        matrix.setValues(values);
        // A missing base keeps whatever base is already set.
        if (base != null) {
            baseMatrix = new DecorateMatrix();
            baseMatrix.setValues(base);
        }
    }
}
