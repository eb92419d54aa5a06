/*
 * Tests the editor's built-in frames, downloaded frame packs, frame choices given as start extras,
 * and the overlay drawn over the photo. pack() must run before start() so the editor finds the
 * pack folder when it builds its lists. To check the saved result, the tests grant storage
 * permission, press save, and decode the file whose path the editor passes to the next activity it
 * starts.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cas.snappy.photo.crown.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Frames, frame packs and overlays of the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTest extends EditorTestBase {
    private static final int GREEN = Color.GREEN;

    /** A downloaded frame pack: 1.png 300x400 and 2.png 400x300, green borders round clear windows. */
    private static void pack() throws Exception {
        // Each frame is a 30 px green border around a transparent window. For the 300x400 frame
        // the window spans x 30 to 270 and y 30 to 370. The ".png" names make write() keep the
        // transparency. The file name follows the width: 300 gives 1.png and 400 gives 2.png.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "f/mypack");
        for (int[] size : new int[][] {{300, 400}, {400, 300}}) {
            Bitmap frame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            frame.eraseColor(GREEN);
            Paint clear = new Paint();
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            new Canvas(frame).drawRect(30, 30, size[0] - 30, size[1] - 30, clear);
            write(frame, new File(folder, (size[0] == 300 ? 1 : 2) + ".png"));
        }
    }

    @Test
    public void builtInFrameHoldsThePhotoCentredInItsWindow() throws Exception {
        start(intent(photo(200, 100), 1280));
        clickItem(R.id.recyclerView_pattern, 1);
        assertEquals(1, activity.frameIndex);
        // Write permission is granted just before saving, so the save path can write to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button_save_pip_image);
        Bitmap picture = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        int y = picture.getHeight() / 2;
        // x at width/50 falls in the frame's border, near the left edge. Each of these three calls
        // compares the packed ARGB ints as numbers, with the third argument as the allowed gap. A
        // gap of 0x300000 mostly allows the red byte to drift, and a gap of 0x30 the blue byte.
        assertEquals(0xFFD81B60, picture.getPixel(picture.getWidth() / 50, y), 0x080808);
        // Along the middle row, 3/10 of the width lands on the photo's red half and 7/10 on its
        // blue half. This shows the photo sits centred in the window.
        assertEquals("left of the window's centre", RED, picture.getPixel(picture.getWidth() * 3 / 10, y), 0x300000);
        assertEquals("right of the window's centre", BLUE, picture.getPixel(picture.getWidth() * 7 / 10, y), 0x30);

        clickItem(R.id.recyclerView_pattern, 0);
        // Choosing item 0 clears the frame, and frameIndex goes back to -1.
        assertEquals(-1, activity.frameIndex);
    }

    @Test
    public void packFramesOpenInTheColourListAndStartExtrasChooseThem() throws Exception {
        pack();
        start(intent(photo(200, 100), 1280));
        // With the pack present the pattern list holds five items, and the pack is at position 4.
        // Choosing the pack swaps the pattern list for the colour list.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerView_pattern)).getAdapter().getItemCount());
        clickItem(R.id.recyclerView_pattern, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pattern_container).getVisibility());
        clickItem(R.id.recyclerView_color, 1);
        // Colour item 1 is 2.png, as its 400 px width shows.
        assertEquals(4, activity.frameIndex);
        assertEquals(400, activity.overlayBitmap.getWidth());
        click(R.id.hide_color_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pattern_container).getVisibility());

        // Each start() builds a new activity, and the pack folder is still there. Type 0 with res
        // 0 loads 1.png, 300 px wide. Type 2 opens the colour list without choosing a frame. Type
        // -2 shows flipper child 7.
        start(intent(photo(200, 100), 1280).putExtra("selectedFrameType", 0)
                .putExtra("selectedPackFrame", "mypack").putExtra("selectedFrameRes", 0));
        assertEquals(300, activity.overlayBitmap.getWidth());
        start(intent(photo(200, 100), 1280).putExtra("selectedFrameType", 2).putExtra("selectedPackFrame", "mypack"));
        assertEquals(-1, activity.frameIndex);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_container).getVisibility());
        start(intent(photo(200, 100), 1280).putExtra("selectedFrameType", -2));
        assertEquals(7, activity.toolFlipper.getDisplayedChild());
    }

    @Test
    public void overlayIsScreenedOverThePhotoAtItsOpacity() throws Exception {
        start(intent(photo(200, 100), 1280));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_frame_overlay).getVisibility());
        click(R.id.button_frame_overlay);
        clickItem(R.id.rcv_frame_overlay_list, 2);
        // (80, 60) lies in the red left half of the 200x100 photo. Screening can only lighten, so
        // red stays 255 while the green overlay raises the green channel.
        int lit = activity.filteredBitmap.getPixel(80, 60);
        assertEquals(255, Color.red(lit));
        assertTrue("the green hexagon lightens the red photo", Color.green(lit) > 150);
        // With the slider at zero the overlay no longer shows, and the pixel goes back to about
        // the photo's red.
        slide(R.id.skb_frame_overlay_transparent, 0f);
        assertEquals(RED, activity.filteredBitmap.getPixel(80, 60), 0x300000);

        start(intent(photo(200, 100), 1280).putExtra("selectedSticker", "_default_overlay")
                .putExtra("selectedStickerPos", 1));
        // Starting with a chosen overlay leaves the tool flipper on child 0.
        assertEquals(0, activity.toolFlipper.getDisplayedChild());
        assertNotNull("the chosen overlay is rendered at start", activity.filteredBitmap);
    }
}
