/*
 * Subclasses supply the data. setMatrix writes into that data's matrix and redraws. Subclasses
 * call notifyTouchUp when a touch ends, so that one listener can react.
 */
package com.fennolor.art.studio.decorate;

import android.content.Context;
import android.view.View;

/** A sticker or text laid over the photo; the editor moves it along with the photo. */
public abstract class DecorateView extends View {
    public interface OnTouchUpListener {
        void onDecorateTouchUp(DecorateData data);
    }

    private OnTouchUpListener touchUpListener;

    public DecorateView(Context context) {
        super(context);
    }

    public abstract DecorateData getData();

    public void setMatrix(DecorateMatrix matrix) {
        // Matrix.set copies the values, so later changes to matrix do not reach the view.
        getData().getMatrix().set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnTouchUpListener listener) {
        touchUpListener = listener;
    }

    protected void notifyTouchUp() {
        // With no listener set, the touch-up is dropped.
        if (touchUpListener != null) {
            touchUpListener.onDecorateTouchUp(getData());
        }
    }
}
