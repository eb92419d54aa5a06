/*
 * Robolectric tests of FrameEditorActivity on generated photos, driven through the base class's
 * start, click, slide and settle helpers. Each test checks visible results through the activity's
 * fields. It reads sourceBitmap and filteredBitmap for pixels and imageMatrix for placement. It
 * reads the editor view's paints for blending, and started intents, toasts and dialogs for saving
 * and leaving.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opening, moving, blurring, blending and saving the photo, and leaving the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends EditorTestBase {

    @Test
    public void opensPhotoNoLargerThanMaxSizeAndLeavesOnAFileThatIsNoPicture() throws Exception {
        // 1600 by 1000 under a limit of 800 must open as 800 by 500, keeping the ratio.
        start(intent(photo(1600, 1000), 800));
        assertEquals(800, activity.sourceBitmap.getWidth());
        assertEquals(500, activity.sourceBitmap.getHeight());

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.jpg");
        java.nio.file.Files.write(text.toPath(), "no picture".getBytes());
        // A file that decodes to nothing must close the activity during setup and show the loading
        // error toast.
        FrameEditorActivity failed = Robolectric.buildActivity(FrameEditorActivity.class, intent(text, 800)).setup().get();
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateFlipAndResetTurnThePhotoAboutItsCentre() throws Exception {
        start(intent(photo(200, 100), 1280));
        // A copy, because imageMatrix is changed and then compared with it after the reset.
        Matrix initial = new Matrix(activity.imageMatrix);
        click(R.id.button_straighten_rotate_right);
        float[] red = redCentreFromCentre();
        // Unturned, the red centre lies left of the photo's centre; a clockwise quarter turn on
        // screen, where y points down, brings it above with x unchanged.
        assertTrue("red half turned to the top", red[1] < -10 && Math.abs(red[0]) < 1);
        click(R.id.button_straighten_rotate_left);
        click(R.id.button_straighten_rotate_left);
        assertTrue("red half turned to the bottom", redCentreFromCentre()[1] > 10);
        click(R.id.nocrop_center);
        // Reset must bring back the starting matrix values exactly.
        assertEquals(initial, activity.imageMatrix);
        click(R.id.button_straighten_flip_horizontal);
        assertTrue("red half flipped to the right", redCentreFromCentre()[0] > 10);
        click(R.id.button_straighten_flip_vertical);
        // The red centre lies on the photo's middle row, so a vertical flip must not move it up or
        // down.
        assertTrue("flips keep the row", Math.abs(redCentreFromCentre()[1]) < 1);
    }

    /** Where the red half's centre is shown, relative to the photo's shown centre. */
    private float[] redCentreFromCentre() {
        // The red half's centre (50, 50) and the photo's centre (100, 50) in a 200 by 100 photo
        // are mapped together, so their difference is in shown pixels.
        float[] points = {50, 50, 100, 50};
        activity.imageMatrix.mapPoints(points);
        return new float[] {points[0] - points[2], points[1] - points[3]};
    }

    @Test
    public void framedPhotoFollowsADragAndATwist() throws Exception {
        start(intent(photo(200, 100), 1280));
        // Item 1 of the pattern list is picked first; the drag must then move the photo by the
        // finger's 40 and 30 pixels.
        clickItem(R.id.recyclerView_pattern, 1);
        float x = activity.editorView.baseRect.centerX();
        float y = activity.editorView.baseRect.centerY();
        float[] before = values(activity.imageMatrix);
        activity.editorView.dispatchTouchEvent(event(ACTION_DOWN, x, y));
        activity.editorView.dispatchTouchEvent(event(ACTION_MOVE, x + 40, y + 30));
        activity.editorView.dispatchTouchEvent(event(ACTION_UP, x + 40, y + 30));
        float[] after = values(activity.imageMatrix);
        assertEquals(40, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.5);
        assertEquals(30, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.5);

        // two fingers 200 px apart on a level line, then the line turned 30 degrees clockwise
        activity.editorView.dispatchTouchEvent(event(ACTION_DOWN, x - 100, y));
        // Pointer index 1 goes down; the action value carries that index in its upper bits.
        activity.editorView.dispatchTouchEvent(event(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT),
                x - 100, y, x + 100, y));
        twist(x, y, 30);
        // Turning from level to 30 degrees clockwise reads as -30, counter-clockwise being
        // positive.
        assertEquals(-30, activity.editorView.getRotation(activity.imageMatrix), 1);
        // near a right angle the same way, the photo snaps to it
        twist(x, y, 88);
        // 88 degrees must give exactly -90, which only a snap can meet with zero tolerance.
        assertEquals(-90, activity.editorView.getRotation(activity.imageMatrix), 0);
        twist(x, y, 178);
        // At the half turn the sign may come out either way, so only the size is checked.
        assertEquals(180, Math.abs(activity.editorView.getRotation(activity.imageMatrix)), 0);
    }

    /** Moves the two fingers so that their line is turned this many degrees clockwise. */
    private void twist(float x, float y, double degrees) {
        // The fingers stay 200 px apart on a line through (x, y); a positive sine moves the right
        // finger down, which is clockwise on screen.
        float dx = (float) (100 * Math.cos(Math.toRadians(degrees)));
        float dy = (float) (100 * Math.sin(Math.toRadians(degrees)));
        activity.editorView.dispatchTouchEvent(event(ACTION_MOVE, x - dx, y - dy, x + dx, y + dy));
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void blurSliderBlursAndBlendSlidersFadeTheLayers() throws Exception {
        start(intent(photo(200, 100), 1280));
        click(R.id.button_pip_blur);
        slide(R.id.pip_blur_seek_bar, 1f);
        // At the slider's full position the label reads 25.
        assertEquals("25", ((TextView) activity.findViewById(R.id.pip_blur_text_view)).getText().toString());
        int edge = activity.filteredBitmap.getPixel(98, 50);
        assertTrue("red and blue mix at the edge", Color.red(edge) > 60 && Color.blue(edge) > 60);
        // The blur must change only filteredBitmap; sourceBitmap keeps its red at (98, 50).
        assertEquals(RED, activity.sourceBitmap.getPixel(98, 50), 0x30000);

        click(R.id.button_pip_blender);
        slide(R.id.skb_pip_foreground, 0f);
        slide(R.id.skb_pip_background, 1f);
        // Foreground at 0 hides the overlay layer entirely, and background at full makes the base
        // opaque.
        assertEquals(0, activity.editorView.overlayPaint.getAlpha());
        assertEquals(255, activity.editorView.basePaint.getAlpha());
    }

    @Test
    public void saveWritesTheExportSizedPictureThenShowsIt() throws Exception {
        start(intent(photo(1600, 1000), 1600));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        assertTrue(folder.createNewFile()); // a file where the folder goes: the write fails
        click(R.id.button_save_pip_image);
        // After the failed write, no SaveActivity may start and only the failure toast shows.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.save_image_failure), ShadowToast.getTextOfLatestToast());
        folder.delete();
        click(R.id.button_save_pip_image);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        Bitmap picture = BitmapFactory.decodeFile(shown.getStringExtra("imagePath"));
        assertTrue(shown.getStringExtra("imagePath").endsWith(".jpg"));
        // Opened at 1600 wide, the picture is written 1280 wide and 800 high within 3 px, so the
        // export size is capped apart from the opening limit.
        assertEquals(1280, picture.getWidth());
        assertEquals(800, picture.getHeight(), 3);
        // x=300 lies in the red part and x=1000 in the blue part of the 1280 px picture.
        assertEquals(RED, picture.getPixel(300, 400), 0x300000);
        assertEquals(BLUE, picture.getPixel(1000, 400), 0x30);

        click(R.id.button_pip_blender);
        slide(R.id.skb_pip_foreground, 0.5f);
        click(R.id.button_save_pip_image);
        assertTrue("transparency is kept in a PNG",
                shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath").endsWith(".png"));
    }

    @Test
    public void saveAsksForTheStoragePermissionFirst() throws Exception {
        start(intent(photo(200, 100), 1280));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale requested, saving first shows an explanation dialog rather than asking
        // at once.
        click(R.id.button_save_pip_image);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        press(rationale, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals("nothing is saved before the answer", 0, saved().length);
        // Drains any queued start, so the check below sees only what follows the grant.
        shadowOf(activity).getNextStartedActivity();
        // The grant is delivered by hand, as it would be after the user answers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheToolPageThenAsksWhetherToSave() throws Exception {
        start(intent(photo(200, 100), 1280));
        activity.onBackPressed();
        // The first back switches the tool flipper to child 7 instead of leaving.
        assertEquals(7, activity.toolFlipper.getDisplayedChild());
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.save_image_lib_save_image_message), shadowOf(ask).getMessage());
        // The negative button keeps the editor open; the neutral one finishes it.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        press(ask, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());

        // A fresh activity, with the permission granted so that the positive answer saves without
        // asking.
        start(intent(photo(200, 100), 1280));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = saved().length;
        activity.onBackPressed();
        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Saving on the way out adds exactly one picture, and the toast names the folder.
        assertEquals(before + 1, saved().length);
        assertEquals(String.format(activity.getString(R.string.save_image_message), activity.getString(R.string.directory)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
