/*
 * Draws one sticker bitmap through its placement's matrix and handles its touches. For a new
 * sticker, the constructor sets offsets that put the bitmap's centre at the matrix origin and sets
 * a scale. onSizeChanged then moves that origin to the view's centre, while a given placement is
 * used as it is. Touches use the same matrix: its inverse for hit tests, its mapped bounds for the
 * icons, and post-applied translate, scale and rotate for changes, all kept in the shared
 * StickerPlacement.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fennolor.art.studio.decorate.DecorateData;
import com.fennolor.art.studio.decorate.DecorateView;

/**
 * A sticker over the photo, centred on its matrix's origin. A touch on it selects it and drags it;
 * while selected, its remove icon (top left) removes it and its scale icon (bottom right) scales
 * and turns it about its centre.
 */
public class StickerView extends DecorateView {
    public interface TextAndStickerSelectedListener {
        void onSelected(DecorateView view);
    }

    public final Bitmap image;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final int resId;
    public final String path;
    private final StickerPlacement data;
    private final Bitmap removeIcon;
    private final Bitmap scaleIcon;
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Called when a touch selects this sticker; TextStickerManager's listener uses it to deselect
     * the others.
     */
    private TextAndStickerSelectedListener selectedListener;
    /**
     * Set on ACTION_DOWN; it is true when the press lands on the scale icon, so the moves that
     * follow scale and turn the sticker instead of dragging it.
     */
    private boolean scaling;
    private float lastX;
    private float lastY;

    /** placement is null for a new sticker, which starts a third of the screen wide. */
    public StickerView(Context context, Bitmap image, StickerPlacement placement, Bitmap removeIcon,
            Bitmap scaleIcon, int resId, String path) {
        super(context);
        this.image = image;
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
        this.resId = resId;
        this.path = path;
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        frame.setStrokeWidth(2);
        if (placement == null) {
            placement = new StickerPlacement();
            // Offsets of minus half the size put the bitmap's centre at (0, 0) in matrix space, so
            // scaling and turning act about the centre.
            placement.offsetX = -image.getWidth() / 2f;
            placement.offsetY = -image.getHeight() / 2f;
            // Scales the longer side to a third of the screen width; on a 1080 px wide screen, a
            // 540x270 bitmap gets 360 / 540 = 0.667 and shows at 360x180.
            float scale = context.getResources().getDisplayMetrics().widthPixels / 3f
                    / Math.max(image.getWidth(), image.getHeight());
            placement.getMatrix().setScale(scale, scale);
        } else {
            // A stored placement already holds its translation, so onSizeChanged must not move it.
            // A new one is centred only on the first size change.
            placement.placed = true;
        }
        data = placement;
    }

    public StickerPlacement getStickerData() {
        return data;
    }

    @Override
    public DecorateData getData() {
        return data;
    }

    public void setTextAndStickerSelectedListner(TextAndStickerSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!data.placed) {
            data.getMatrix().postTranslate(w / 2f, h / 2f);
            data.placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The bitmap is drawn under the matrix, but the frame and icons come after restore, so
        // they keep their pixel size at any scale.
        canvas.concat(data.getMatrix());
        canvas.drawBitmap(image, data.offsetX, data.offsetY, paint);
        canvas.restore();
        if (isSelected()) {
            // For a turned sticker, this is the axis-aligned box around it, larger than the bitmap
            // itself. The icons are centred on its top-left and bottom-right corners.
            RectF bounds = bounds();
            canvas.drawRect(bounds, frame);
            canvas.drawBitmap(removeIcon, bounds.left - removeIcon.getWidth() / 2f,
                    bounds.top - removeIcon.getHeight() / 2f, null);
            canvas.drawBitmap(scaleIcon, bounds.right - scaleIcon.getWidth() / 2f,
                    bounds.bottom - scaleIcon.getHeight() / 2f, null);
        }
    }

    /** The sticker's on-screen bounding box. */
    private RectF bounds() {
        RectF bounds = new RectF(data.offsetX, data.offsetY, data.offsetX + image.getWidth(),
                data.offsetY + image.getHeight());
        data.getMatrix().mapRect(bounds);
        return bounds;
    }

    private PointF center() {
        float[] center = {data.offsetX + image.getWidth() / 2f, data.offsetY + image.getHeight() / 2f};
        data.getMatrix().mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    private static boolean near(float x, float y, float cx, float cy, Bitmap icon) {
        // True inside the icon's rectangle centred on (cx, cy); for a 48 px icon that means within
        // 24 px either way of the corner.
        return Math.abs(x - cx) <= icon.getWidth() / 2f && Math.abs(y - cy) <= icon.getHeight() / 2f;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse, and such a sticker is never hit.
        if (!data.getMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= data.offsetX && point[0] <= data.offsetX + image.getWidth()
                && point[1] >= data.offsetY && point[1] <= data.offsetY + image.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF bounds = bounds();
                scaling = false;
                // The remove icon is checked before the scale icon, and both count only while the
                // sticker is selected, so a touch on an unselected sticker can only select or drag
                // it.
                if (isSelected() && near(x, y, bounds.left, bounds.top, removeIcon)) {
                    ((android.view.ViewGroup) getParent()).removeView(this);
                    return true;
                }
                if (isSelected() && near(x, y, bounds.right, bounds.bottom, scaleIcon)) {
                    scaling = true;
                } else if (!contains(x, y)) {
                    // Returning false on the down event leaves the gesture to the views below, and
                    // this view gets no further events from it.
                    return false;
                }
                setSelected(true);
                if (selectedListener != null) {
                    selectedListener.onSelected(this);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    PointF center = center();
                    // The scale factor is the ratio of the touch's distances from the centre, so
                    // moving from 100 px to 150 px away scales by 1.5 with the centre fixed. When
                    // the last point sits exactly on the centre, its distance is 0 and scaling is
                    // skipped.
                    float before = (float) Math.hypot(lastX - center.x, lastY - center.y);
                    float after = (float) Math.hypot(x - center.x, y - center.y);
                    if (before > 0) {
                        data.getMatrix().postScale(after / before, after / before, center.x, center.y);
                    }
                    // The turn is the change in the touch's angle around the centre. When the
                    // angle crosses ±180°, the difference comes out near ±360°, which gives the
                    // same small turn.
                    float turn = (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x)
                            - Math.atan2(lastY - center.y, lastX - center.x));
                    data.getMatrix().postRotate(turn, center.x, center.y);
                } else {
                    // A drag adds the finger's movement since the last event; going from (100,
                    // 100) to (110, 95) moves the sticker by (10, -5).
                    data.getMatrix().postTranslate(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                notifyTouchUp();
                return true;
            default:
                return true;
        }
    }
}
