/*
 * Draws its TextData through StickerRenderer and applies the matrix only once the text has moved.
 * A touch is taken only inside the text's bounds, after mapping it back through the inverse
 * matrix. Moves translate the matrix in screen pixels, and the touch-up is reported through
 * notifyTouchUp.
 */
package com.fennolor.art.studio.decorate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/** A text over the photo; it is selected by a touch on it and follows the finger. */
public class TextDecorView extends DecorateView {
    private final TextData data;
    private final int screenWidth;
    private final Paint frame = new Paint();
    private float lastX;
    private float lastY;

    public TextDecorView(Context context, TextData data) {
        super(context);
        this.data = data;
        // The display width sets the text size, and drawing and hit tests use the same value.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        frame.setStrokeWidth(2);
    }

    public TextData getTextData() {
        return data;
    }

    @Override
    public DecorateData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Until the text has moved, the matrix is skipped and the text stays at its anchor.
        if (!data.isDefault()) {
            canvas.concat(data.getMatrix());
        }
        StickerRenderer.drawText(canvas, data, screenWidth);
        if (isSelected()) {
            canvas.drawRect(StickerRenderer.textBounds(data, screenWidth), frame);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Maps the touch back into the text's own coordinates so the untransformed bounds
                // can be tested.
                float[] point = {event.getX(), event.getY()};
                Matrix inverse = new Matrix();
                data.getMatrix().invert(inverse);
                if (!data.isDefault()) {
                    inverse.mapPoints(point);
                }
                RectF bounds = StickerRenderer.textBounds(data, screenWidth);
                if (!bounds.contains(point[0], point[1])) {
                    // Returning false lets a touch outside the text reach the views below.
                    return false;
                }
                // Selection is only ever set here; StickerRenderer.dismissEditor clears it.
                setSelected(true);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                data.moved = true;
                // The translation comes after the existing transform, so it moves the text in
                // screen pixels whatever its scale or rotation.
                data.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap with no move also marks the text as moved, which switches it to drawing
                // through its matrix.
                data.moved = true;
                notifyTouchUp();
                return true;
            default:
                return true;
        }
    }
}
