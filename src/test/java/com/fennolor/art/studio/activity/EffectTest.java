/*
 * Tests the adjust panel, which sits in the "FULL_FRAGMENT" fragment with a FrameFragment child
 * tagged "MY_FRAGMENT". The private start() launches the editor on a plain grey 200x100 photo and
 * looks up both fragments. open(), tap(), pick() and preview() then work inside the panel's own
 * view, and each settles afterwards. The tests check that only the apply path replaces
 * activity.filteredBitmap, that cancel and reset restore earlier choices, and what applyOverlay
 * produces for each texture.
 */
package com.fennolor.art.studio.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cas.snappy.photo.crown.editor.R;
import com.fennolor.art.studio.filter.FrameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.*;

/** The adjust panel (lights and textures) of the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectTest extends EditorTestBase {
    /**
     * These fields are set by start() and must be fetched again after a recreate. The old
     * instances belong to the activity that was destroyed.
     */
    private Fragment full;
    private FrameFragment frame;

    @Test
    public void appliedLightReachesEditorAndCancelledTextureDoesNot() throws Exception {
        start();
        // (100, 50) is the centre of the 200x100 photo. The same point is sampled all through the
        // test.
        int photo = activity.sourceBitmap.getPixel(100, 50);
        open();
        tap(R.id.button_light); // opens the lights and picks the first
        tap(R.id.button_apply_filter); // confirms the pick
        // The first apply only confirms the light, and the panel stays open. The second apply
        // hides the panel.
        assertFalse(full.isHidden());
        tap(R.id.button_apply_filter); // hands the result to the editor
        assertTrue(full.isHidden());
        Bitmap shown = activity.filteredBitmap;
        assertNotEquals(photo, shown.getPixel(100, 50));
        assertEquals(255, Color.red(shown.getPixel(100, 50))); // yellow light screened on grey
        // The copy keeps the pixels as they were. At the end, assertSame proves the editor still
        // holds the same bitmap object, and sameAs proves its pixels did not change.
        Bitmap before = shown.copy(Bitmap.Config.ARGB_8888, false);

        open();
        tap(R.id.button_texture);
        pick(R.id.texture_RecyclerView, 1);
        assertNotEquals(before.getPixel(100, 50), preview().getPixel(100, 50));
        tap(R.id.button_lib_cancel);
        // The panel counts as hidden only after two cancels, one for the texture step and one for
        // the panel.
        tap(R.id.button_lib_cancel);
        assertTrue(full.isHidden());
        assertSame(shown, activity.filteredBitmap);
        assertTrue(before.sameAs(activity.filteredBitmap));
    }

    @Test
    public void panelRebuiltAfterRecreateStillConfirmsAPickFirst() throws Exception {
        start();
        // recreate() destroys the activity and builds a new one. controller.get() then returns the
        // new instance, so activity and full must both be reassigned before the panel can be
        // driven.
        controller.recreate();
        activity = controller.get();
        settle();
        full = activity.getFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        open();
        tap(R.id.button_light);
        tap(R.id.button_apply_filter); // confirms the pick
        assertFalse(full.isHidden());
    }

    @Test
    public void texturesBlendByTheirType() throws Exception {
        start();
        // none; multiply (141,110,99); overlay (63,81,181); screen white -- onto (200,200,200)
        int[][] expected = {{200, 200, 200}, {111, 86, 78}, {172, 180, 223}, {255, 255, 255}};
        for (int i = 0; i < expected.length; i++) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(200, 200, 200));
            frame.applyOverlay(b, i, false);
            int p = b.getPixel(20, 20);
            assertEquals("texture " + i, expected[i][0], Color.red(p), 3);
            assertEquals("texture " + i, expected[i][1], Color.green(p), 3);
            assertEquals("texture " + i, expected[i][2], Color.blue(p), 3);
        }
    }

    @Test
    public void cancelRestoresTheSnapshotAndResetClears() throws Exception {
        start();
        int photo = activity.sourceBitmap.getPixel(100, 50);
        open();
        tap(R.id.button_light);
        pick(R.id.overlay_RecyclerView, 2); // drawn plainly: its diamond covers, the rest keeps the photo
        assertEquals(Color.rgb(255, 152, 0), preview().getPixel(100, 50));
        // (2, 2) lies outside the light's diamond, so the preview keeps the source pixel there.
        assertEquals(activity.sourceBitmap.getPixel(2, 2), preview().getPixel(2, 2));
        tap(R.id.button_lib_cancel); // back to before the light button
        // After cancel the light index is back to 0, the value it had before the light button was
        // pressed.
        assertEquals(0, frame.settings.overlayIndex);
        assertEquals(photo, preview().getPixel(100, 50));

        tap(R.id.button_light);
        pick(R.id.overlay_RecyclerView, 3);
        // OK commits light 3 before the texture step. That is why cancelling the later reset
        // brings back both light 3 and texture 2.
        tap(R.id.button_lib_ok);
        tap(R.id.button_texture);
        pick(R.id.texture_RecyclerView, 2);
        tap(R.id.button_filter_reset);
        assertEquals(0, frame.settings.overlayIndex + frame.settings.textureIndex);
        assertEquals(photo, preview().getPixel(100, 50));
        tap(R.id.button_lib_cancel); // undoes the reset
        assertEquals(3, frame.settings.overlayIndex);
        assertEquals(2, frame.settings.textureIndex);
        assertNotEquals(photo, preview().getPixel(100, 50));
    }

    private void start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 200, 200));
        // The photo is written under the same cache name that photo() uses. 1280 is passed as the
        // editor's size extra.
        start(intent(write(photo, new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg")), 1280));
        full = activity.getFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        frame = (FrameFragment) full.getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
    }

    private void open() throws Exception {
        click(R.id.button_pip_adj);
    }

    private void tap(int id) throws Exception {
        // Looking up ids through full.getView() limits the search to the panel's own views.
        full.getView().findViewById(id).performClick();
        settle();
    }

    private void pick(int list, int item) throws Exception {
        ((RecyclerView) full.getView().findViewById(list)).findViewHolderForAdapterPosition(item).itemView.performClick();
        settle();
    }

    /**
     * The preview drawable is assumed to be a BitmapDrawable. Any other drawable makes the cast
     * throw.
     */
    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) full.getView().findViewById(R.id.imageView1)).getDrawable()).getBitmap();
    }
}
