/*
 * Robolectric tests of the editor's crop fragment on a generated photo of three equal red, green
 * and blue vertical bands. start writes that photo to the cache folder and opens the editor
 * through the base class. click presses a button on the crop screen while it is open and then
 * settles. find and drag reach into the CropView to read and move its rectangle in photo pixels.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennolor.art.studio.crop.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cas.snappy.photo.crown.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CropTest extends EditorTestBase {

    @Test
    public void squareCropKeepsTheMiddleOfThePhoto() throws Exception {
        start(300, 200);
        click(R.id.button_pip_crop);
        click(R.id.button2);
        click(R.id.button_ok);
        Bitmap photo = activity.sourceBitmap;
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());
        assertEquals(200, activity.filteredBitmap.getWidth()); // what the editor shows
        // the bands red | green | blue of 100 px each, cut from x=50 to x=250
        assertTrue(Color.red(photo.getPixel(25, 100)) > 200);
        assertTrue(Color.green(photo.getPixel(100, 100)) > 200);
        assertTrue(Color.blue(photo.getPixel(175, 100)) > 200);
        assertNull(activity.getFragmentManager().findFragmentByTag("crop_fragment"));
    }

    @Test
    public void cancelAndBackLeaveThePhotoAndCropOpensAgain() throws Exception {
        start(300, 200);
        Bitmap photo = activity.sourceBitmap;
        click(R.id.button_pip_crop);
        click(R.id.button2);
        click(R.id.button_cancel_action);
        assertNull(activity.getFragmentManager().findFragmentByTag("crop_fragment"));
        click(R.id.button_pip_crop);
        click(R.id.button2);
        activity.onBackPressed();
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag("crop_fragment"));
        // Cancel and back must leave the very same bitmap object in place.
        assertSame(photo, activity.sourceBitmap);
        assertEquals(300, photo.getWidth());
        click(R.id.button_pip_crop);
        click(R.id.button_apply_action); // free mode starts as the whole photo
        assertEquals(300, activity.sourceBitmap.getWidth());
        assertEquals(200, activity.sourceBitmap.getHeight());
        click(R.id.button_pip_crop);
        // Whatever ratio button4 sets, the crop is expected to keep the full 300 px width and cut
        // the height to 150.
        click(R.id.button4);
        click(R.id.button_ok);
        assertEquals(300, activity.sourceBitmap.getWidth());
        assertEquals(150, activity.sourceBitmap.getHeight());
    }

    @Test
    public void eachModeKeepsTheRatioItsButtonNamesInsideThePhoto() throws Exception {
        // A landscape and a portrait photo, so that the ratio has to be fitted against the width
        // in one and the height in the other.
        for (int[] size : new int[][] {{300, 200}, {200, 300}}) {
            start(size[0], size[1]);
            click(R.id.button_pip_crop);
            View screen = cropScreen();
            CropView view = find(screen);
            // free mode starts as the whole photo
            assertEquals(size[0] * size[1], (view.getRightPos() - view.getLeftPos()) * view.getBottomPos());
            assertEquals(0, view.getTopPos());
            ViewGroup footer = screen.findViewById(R.id.ll_fragment_crop_footer);
            // Children 1 to 10 of the footer are taken as the ratio buttons and child 0 is
            // skipped; each label of the form a:b gives the ratio that button must keep.
            for (int i = 1; i < 11; i++) {
                Button button = (Button) footer.getChildAt(i);
                click(button.getId());
                String[] ratio = button.getText().toString().split(":");
                float wanted = Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]);
                checkRatio(view, wanted, size, true);
                // drag the top left corner far out, then the whole rectangle off the photo
                drag(view, view.getLeftPos(), view.getTopPos(), -500, -500);
                checkRatio(view, wanted, size, false);
                drag(view, (view.getLeftPos() + view.getRightPos()) / 2f,
                        (view.getTopPos() + view.getBottomPos()) / 2f, 900, 900);
                checkRatio(view, wanted, size, false);
                // Dragged 900 photo pixels past the corner, the rectangle must stop flush with the
                // right and bottom edges.
                assertEquals(size[0], view.getRightPos());
                assertEquals(size[1], view.getBottomPos());
            }
        }
    }

    private void checkRatio(CropView view, float wanted, int[] size, boolean fills) {
        int w = view.getRightPos() - view.getLeftPos();
        int h = view.getBottomPos() - view.getTopPos();
        // The 0.02 tolerance allows for the sides being whole pixels.
        assertEquals(wanted, (float) w / h, 0.02f);
        assertTrue(view.getLeftPos() >= 0 && view.getTopPos() >= 0);
        assertTrue(view.getRightPos() <= size[0] && view.getBottomPos() <= size[1]);
        if (fills) {
            // Right after a ratio is chosen, the rectangle must be as large as fits, spanning the
            // photo in one direction.
            assertTrue(w == size[0] || h == size[1]);
        }
    }

    /** Drags in the view's own pixels from photo point (x, y) by (dx, dy) photo pixels. */
    private void drag(CropView view, float x, float y, float dx, float dy) {
        // A single factor, the view's width over the photo's width, maps photo pixels to view
        // pixels, so the photo is taken to fill the view's width from its left edge.
        float scale = (float) view.getWidth() / activity.sourceBitmap.getWidth();
        long now = SystemClock.uptimeMillis();
        // DOWN, a single MOVE and UP, so the CropView sees one jump rather than a gradual drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE,
                (x + dx) * scale, (y + dy) * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP,
                (x + dx) * scale, (y + dy) * scale, 0));
    }

    private void start(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            // The bands split at a third and two thirds of the width: 0-100, 100-200 and 200-300
            // for 300 px.
            canvas.drawRect(width * i / 3f, 0, width * (i + 1) / 3f, height, paint);
        }
        // A limit of 1280 is above both test sizes, so the photo opens unscaled.
        start(intent(write(bitmap, new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg")), 1280));
    }

    private View cropScreen() {
        android.app.Fragment crop = activity.getFragmentManager().findFragmentByTag("crop_fragment");
        return crop == null ? null : crop.getView();
    }

    @Override
    void click(int id) throws Exception {
        View screen = cropScreen();
        (screen != null ? screen : activity.getWindow().getDecorView()).findViewById(id).performClick();
        settle();
    }

    /**
     * Depth-first; returns the first CropView found, or null.
     */
    private static CropView find(View view) {
        if (view instanceof CropView) {
            return (CropView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CropView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
