/*
 * Tests stickers and text placed over the photo. Both live as child views of
 * activity.stickerContainer. shown() finds visible views by id anywhere in the window.
 * addFromShownGrid() clicks an item in the first visible sticker grid. touch() sends a finger
 * down, move and up to the sticker layer. bounds() gets a sticker's on-screen rectangle from its
 * data offset, image size and matrix. exported() maps a screen point into the saved picture, so
 * the saved pixels can be checked where a sticker was.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cas.snappy.photo.crown.editor.R;
import com.fennolor.art.studio.decorate.TextDecorView;
import com.fennolor.art.studio.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Stickers and texts over the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest extends EditorTestBase {
    private static final int CYAN = Color.CYAN;

    @Test
    public void stickersFromTwoTabsAreMovedRemovedAndSaved() throws Exception {
        // Two 120x120 cyan PNGs under files/s/mystickers form a sticker pack with two entries. It
        // appears as the first tab.
        Bitmap square = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        square.eraseColor(CYAN);
        write(square, new File(RuntimeEnvironment.getApplication().getFilesDir(), "s/mystickers/a.png"));
        write(square, new File(RuntimeEnvironment.getApplication().getFilesDir(), "s/mystickers/b.png"));
        start(intent(photo(400, 200), 1280));
        click(R.id.button_pip_sticker);
        // Only tab labels that are actually shown are counted, because shown() checks isShown().
        List<View> tabs = shown(activity.findViewById(R.id.fml_sticker_shop_container), android.R.id.text1);
        assertEquals(4, tabs.size()); // the pack, Shapes, Night, Custom
        addFromShownGrid(0);
        tabs.get(2).performClick();
        settle();
        View night = shown(activity.stickerContainer.getRootView(), R.id.rcv_fragment_sticker_frame_pager).get(0);
        assertEquals(activity.getColor(R.color.sticker_background_dark_theme),
                ((ColorDrawable) ((View) night.getParent()).getBackground()).getColor());
        addFromShownGrid(0);
        // One sticker was added from each tab, so the layer holds two children.
        assertEquals(2, activity.stickerContainer.getChildCount());

        // Child 1 is the sticker added last, from the Night tab.
        StickerView top = (StickerView) activity.stickerContainer.getChildAt(1);
        RectF bounds = bounds(top);
        // A drag from the sticker's centre by (60, 40) should move its bounds by the same amount.
        // Half a pixel of rounding is allowed.
        touch(bounds.centerX(), bounds.centerY(), bounds.centerX() + 60, bounds.centerY() + 40);
        assertEquals(bounds.centerX() + 60, bounds(top).centerX(), 0.5);
        assertTrue(top.isSelected());
        touch(bounds(top).left, bounds(top).top, bounds(top).left, bounds(top).top); // its remove icon
        assertEquals(1, activity.stickerContainer.getChildCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The remaining sticker's bounds are read on screen before saving. exported() turns them
        // into a position in the saved picture.
        RectF left = bounds((StickerView) activity.stickerContainer.getChildAt(0));
        click(R.id.button_save_pip_image);
        Bitmap picture = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        float[] centre = exported(left.centerX(), left.centerY(), picture);
        // The tolerance allows for the saved file's encoding drifting the cyan slightly.
        assertEquals(CYAN, picture.getPixel((int) centre[0], (int) centre[1]), 0x080808);
    }

    @Test
    public void typedTextIsLaidOverThePhotoAndBackClosesTheEditor() throws Exception {
        start(intent(photo(400, 200), 1280));
        click(R.id.button_pip_text);
        ((EditText) activity.findViewById(R.id.edt_text_editor)).setText("Hi");
        click(R.id.btn_text_editor_done);
        assertTrue(activity.stickerContainer.getChildAt(0) instanceof TextDecorView);
        assertNull(activity.findViewById(R.id.edt_text_editor));

        click(R.id.button_pip_text);
        // Pressing back while the editor is open closes it without adding a second text, so the
        // layer still has one child.
        activity.onBackPressed();
        settle();
        assertNull("back closed the text editor", activity.findViewById(R.id.edt_text_editor));
        assertEquals(1, activity.stickerContainer.getChildCount());
    }

    @Test
    public void stickersFollowThePhotoAndSurviveRecreation() throws Exception {
        start(intent(photo(400, 200), 1280));
        clickItem(R.id.recyclerView_pattern, 1);
        click(R.id.button_pip_sticker);
        addFromShownGrid(0);
        StickerView sticker = (StickerView) activity.stickerContainer.getChildAt(0);
        RectF bounds = bounds(sticker);
        // Lifting the finger without moving places the sticker. The editor-view drag that follows
        // then moves it together with the photo.
        touch(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY()); // let go: placed on the photo
        float x = activity.editorView.baseRect.centerX();
        float y = activity.editorView.baseRect.centerY();
        // A drag of (40, 30) from the centre of baseRect should shift the sticker's bounds by
        // exactly (40, 30). Only down and move are sent here.
        activity.editorView.dispatchTouchEvent(event(ACTION_DOWN, x, y));
        activity.editorView.dispatchTouchEvent(event(ACTION_MOVE, x + 40, y + 30));
        assertEquals(bounds.centerX() + 40, bounds(sticker).centerX(), 0.5);
        assertEquals(bounds.centerY() + 30, bounds(sticker).centerY(), 0.5);

        RectF moved = bounds(sticker);
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(1, activity.stickerContainer.getChildCount());
        // RectF equality compares all four edges exactly, so the rebuilt sticker must land on the
        // same floats.
        assertEquals(moved, bounds((StickerView) activity.stickerContainer.getChildAt(0)));
    }

    @Test
    public void backLetsGoOfTheSelectedStickerThenKeepsTheStickers() throws Exception {
        start(intent(photo(400, 200), 1280));
        click(R.id.button_pip_sticker);
        addFromShownGrid(1);
        StickerView sticker = (StickerView) activity.stickerContainer.getChildAt(0);
        touch(bounds(sticker).centerX(), bounds(sticker).centerY(), bounds(sticker).centerX(), bounds(sticker).centerY());
        activity.onBackPressed();
        // The first back shows flipper child 7 and keeps the sticker selected. The second back
        // clears the selection. The third back must not open an exit dialog.
        assertEquals(7, activity.toolFlipper.getDisplayedChild());
        assertTrue(sticker.isSelected());
        activity.onBackPressed();
        assertFalse(sticker.isSelected());
        activity.onBackPressed();
        assertNull("no exit dialog while stickers are on the photo", ShadowAlertDialog.getLatestAlertDialog());
    }

    private void addFromShownGrid(int position) throws Exception {
        // The search starts from the root view, so it covers the whole window. The first visible
        // grid in depth-first order is used.
        List<View> grids = shown(activity.stickerContainer.getRootView(), R.id.rcv_fragment_sticker_frame_pager);
        ((RecyclerView) grids.get(0)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** A finger put down at (x, y) on the sticker layer, moved to (toX, toY) and lifted. */
    private void touch(float x, float y, float toX, float toY) throws Exception {
        ViewGroup layer = activity.stickerContainer;
        layer.dispatchTouchEvent(event(ACTION_DOWN, x, y));
        layer.dispatchTouchEvent(event(ACTION_MOVE, toX, toY));
        layer.dispatchTouchEvent(event(ACTION_UP, toX, toY));
        settle();
    }

    /**
     * The unmapped rectangle starts at the sticker's offset and has the image's size. mapRect()
     * then returns the box around it after the matrix is applied. For example, offset (10, 20), a
     * 120x120 image and an identity matrix give (10, 20, 130, 140). With a rotating matrix the
     * result is the box around the rotated rectangle.
     */
    private static RectF bounds(StickerView sticker) {
        RectF bounds = new RectF(sticker.getStickerData().offsetX, sticker.getStickerData().offsetY,
                sticker.getStickerData().offsetX + sticker.image.getWidth(),
                sticker.getStickerData().offsetY + sticker.image.getHeight());
        sticker.getStickerData().getMatrix().mapRect(bounds);
        return bounds;
    }

    /** Where a point on screen lands in the saved picture, which holds the shown photo. */
    private float[] exported(float x, float y, Bitmap picture) {
        // The photo's rectangle on screen is its bitmap bounds passed through imageMatrix. A point
        // is then scaled linearly into the picture. For example, with the photo shown at left 100
        // and width 400, and a picture 800 wide, screen x 300 maps to (300 − 100) × 800 / 400 =
        // 400.
        RectF photo = new RectF(0, 0, activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
        activity.imageMatrix.mapRect(photo);
        return new float[] {(x - photo.left) * picture.getWidth() / photo.width(),
                (y - photo.top) * picture.getHeight() / photo.height()};
    }

    /**
     * The walk is depth-first: a view comes before its children, and children come in index order.
     * isShown() is true only when the view and all of its ancestors are visible, so views on
     * hidden tabs or pages are skipped.
     */
    private static List<View> shown(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }
}
