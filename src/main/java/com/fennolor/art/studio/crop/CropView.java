/*
 * Keeps the crop rectangle in bitmap pixels and converts only at the edges: onMeasure sets scale,
 * onDraw multiplies by it, and onTouchEvent divides touches by it before cornerAt, move or resize
 * act. setMode resets the rectangle to the largest centred one of the chosen ratio. The position
 * getters read it back multiplied by sampleSize. A drag that starts on a corner resizes; one that
 * starts inside moves.
 */
package com.fennolor.art.studio.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the bitmap fitted into the screen with a crop rectangle over it. The rectangle moves when
 * dragged inside and resizes when a corner is dragged. Mode 0 is free; modes 1 to 10 keep the
 * aspect ratio the crop buttons name. Positions are reported in the bitmap's pixels, times
 * sampleSize when the bitmap was decoded smaller than its file.
 */
public class CropView extends View {
    /** width:height of modes 1..10 */
    private static final float[][] RATIOS = {
            {1, 1}, {1, 2}, {2, 1}, {2, 3}, {3, 2}, {3, 4}, {4, 3}, {4, 5}, {9, 16}, {16, 9}};
    private final Bitmap bitmap;
    private final int maxWidth;
    private final int maxHeight;
    /**
     * Multiplies every reported position: with 2, bitmap x 150 is reported as 300.
     */
    private final int sampleSize;
    private final RectF crop = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint image = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Screen pixels per bitmap pixel, set by onMeasure; it stays 1 until the first measure.
     */
    private float scale = 1;
    /**
     * Width over height that the rectangle keeps; 0 leaves it free.
     */
    private float ratio;
    /**
     * Index of the dragged corner, numbered as cornerAt numbers them, or -1 when the gesture moves
     * the rectangle or does nothing.
     */
    private int corner = -1;
    /**
     * Last touch in bitmap pixels, so each move event adds only the change since the previous
     * event.
     */
    private float lastX;
    private float lastY;

    public CropView(Context context, String path, int screenWidth, int screenHeight, Bitmap bitmap,
            int sampleSize) {
        super(context);
        this.bitmap = bitmap;
        this.maxWidth = screenWidth;
        this.maxHeight = screenHeight;
        this.sampleSize = sampleSize;
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        // Starts in free mode with the whole bitmap selected.
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setMode(int mode) {
        // mode must be at most 10; 0 or less means free. The entries are floats, so 9/16 gives
        // 0.5625, not 0.
        ratio = mode <= 0 ? 0 : RATIOS[mode - 1][0] / RATIOS[mode - 1][1];
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (ratio > 0) {
            // Keeps the full height when the bitmap is wider than the ratio, else the full width:
            // a 4000x3000 bitmap in mode 1 gets 3000x3000 at left 500, top 0.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        crop.set(left, top, left + width, top + height);
        invalidate();
    }

    public int getLeftPos() {
        // Rounds before scaling, so every result is a multiple of sampleSize: left 10.6 with
        // sampleSize 2 gives 22.
        return Math.round(crop.left) * sampleSize;
    }

    public int getTopPos() {
        return Math.round(crop.top) * sampleSize;
    }

    public int getRightPos() {
        return Math.round(crop.right) * sampleSize;
    }

    public int getBottomPos() {
        return Math.round(crop.bottom) * sampleSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps each side at the screen size, and uses the screen size outright when the parent
        // sets no limit.
        int width = Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
        int height = Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = maxWidth;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = maxHeight;
        }
        // Fits the whole bitmap: 2000x1000 into 1080x1920 gives scale 0.54 and a 1080x540 view, so
        // drawing and touches share one factor.
        scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        setMeasuredDimension(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Everything until restore is drawn in bitmap pixels, so crop needs no conversion here.
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, image);
        Path outside = new Path();
        // The even-odd fill leaves the area covered by both rectangles unfilled, so only the part
        // outside the crop is darkened.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), Path.Direction.CW);
        outside.addRect(crop, Path.Direction.CW);
        canvas.drawPath(outside, shade);
        canvas.restore();
        // Drawn after restore so the stroke keeps its device width instead of being scaled with
        // the bitmap.
        canvas.drawRect(crop.left * scale, crop.top * scale, crop.right * scale, crop.bottom * scale, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() / scale;
        float y = event.getY() / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = cornerAt(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(x, y);
                } else if (crop.contains(lastX, lastY)) {
                    move(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end a corner drag; returning true keeps the rest
                // of the gesture coming here.
                corner = -1;
                return true;
        }
    }

    /** 0 top left, 1 top right, 2 bottom right, 3 bottom left, -1 none within touch reach. */
    private int cornerAt(float x, float y) {
        // 24dp of touch reach converted to bitmap pixels, so the reach feels the same at any
        // scale.
        float reach = 24 * getResources().getDisplayMetrics().density / scale;
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom},
                {crop.left, crop.bottom}};
        // Corners are checked in index order and the first hit wins, so on a rectangle smaller
        // than twice the reach the top left corner is chosen.
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    private void move(float dx, float dy) {
        // Clamps the step so the rectangle stays inside the bitmap: left 5 and dx -20 gives dx -5.
        dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
    }

    /** Drags the touched corner; the opposite corner stays put. */
    private void resize(float x, float y) {
        // Smallest side: 32 screen pixels expressed in bitmap pixels.
        float min = 32 / scale;
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        // The opposite corner is the anchor, and the dragged corner's edges are rebuilt from it.
        float anchorX = left ? crop.right : crop.left;
        float anchorY = top ? crop.bottom : crop.top;
        // Clamps the finger to the bitmap so the dragged corner never passes its edges.
        x = Math.max(0, Math.min(x, bitmap.getWidth()));
        y = Math.max(0, Math.min(y, bitmap.getHeight()));
        float width = Math.max(min, Math.abs(anchorX - x));
        float height = Math.max(min, Math.abs(anchorY - y));
        // Grows the short side to match the ratio, then shrinks both sides by one factor to fit
        // the room between the anchor and the bitmap edge. In mode 1, with the anchor at (500,
        // 400), a top-left drag to (100, 300) gives 400x400; roomY is 400, so the factor is 1.
        if (ratio > 0) {
            if (width / height > ratio) {
                height = width / ratio;
            } else {
                width = height * ratio;
            }
            float roomX = left ? anchorX : bitmap.getWidth() - anchorX;
            float roomY = top ? anchorY : bitmap.getHeight() - anchorY;
            float fit = Math.min(1, Math.min(roomX / width, roomY / height));
            width *= fit;
            height *= fit;
        }
        crop.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
        // Clips any part that the minimum size pushed past the bitmap edge.
        crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
