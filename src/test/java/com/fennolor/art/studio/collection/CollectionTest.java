/*
 * Tests CollectionFragment hosted in a plain Activity. It covers the grid of saved pictures, the
 * fullscreen pager, sharing, delete dialogs and both back paths. save() writes small solid-colour
 * PNGs to external storage with chosen modification times. host() registers MediaStoreProvider,
 * adds the fragment and idles. Helpers find views by id across the window and tell pictures apart
 * by one pixel's colour. Every interaction ends with idle(), which runs the main looper's pending
 * work.
 */
package com.fennolor.art.studio.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.snappy.photo.crown.editor.R;
import com.fennolor.art.studio.filter.CollectionFragment;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionTest {
    /**
     * Set by host(). views() searches this activity's window, so host() must run before any
     * lookup.
     */
    private Activity host;

    @Test
    public void showsSavedPicturesNewestFirstAndSharesAndDeletesOne() throws Exception {
        // The yellow picture sits outside the PhotoFrameEditor folder and must not appear in the
        // grid. Ages of 10, 20 and 30 seconds give the newest-first order blue, green, red.
        save("DCIM", Color.YELLOW, 0);
        File red = save("PhotoFrameEditor", Color.RED, 30);
        File green = save("PhotoFrameEditor", Color.GREEN, 20);
        save("PhotoFrameEditor", Color.BLUE, 10);
        CollectionFragment collection = host();
        assertEquals(Arrays.asList(Color.BLUE, Color.GREEN, Color.RED), grid());
        List<View> cells = views(R.id.imv_gallery_item);
        // The first two cells share a grandparent, and the third sits lower on screen.
        assertEquals(cells.get(0).getParent().getParent(), cells.get(1).getParent().getParent());
        assertTrue(top(cells.get(2)) > top(cells.get(0)));

        // The cell's parent is tapped, not the image. Cell 1 is green, so the pager opens on
        // green.
        tap((View) views(R.id.imv_gallery_item).get(1).getParent());
        assertEquals(Color.GREEN, color(page()));
        // Tapping the open page starts a send intent. Its stream uri uses the content scheme, and
        // its path is the file's absolute path.
        tap(page());
        Intent share = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(green.getAbsolutePath(), uri.getPath());

        AlertDialog dialog = longPress();
        assertEquals(host.getString(R.string.delete_image_message), shadowOf(dialog).getMessage().toString());
        // Confirming deletes the green file, and the pager then shows red.
        confirm(dialog);
        assertFalse(green.exists());
        assertEquals(Color.RED, color(page()));

        // handleBack() closes the pager, and the grid drops the deleted picture. The host finishes
        // only when the header back button calls the close listener.
        collection.handleBack();
        idle();
        assertTrue(views(R.id.vpg_fullscreen_img).isEmpty());
        assertEquals(Arrays.asList(Color.BLUE, Color.RED), grid());
        assertFalse(host.isFinishing());
        tap(views(R.id.gallery_header_back_button).get(0));
        assertTrue(host.isFinishing());
        assertTrue(red.exists());
    }

    @Test
    public void deleteIgnoresStalePositionAndKeepsPageOfMissingFile() throws Exception {
        File red = save("PhotoFrameEditor", Color.RED, 20);
        File blue = save("PhotoFrameEditor", Color.BLUE, 10);
        host();
        // Newest first puts blue at 0 and red at 1, so this opens red. The dialog kept in stale
        // was opened for red, before the pager moves to blue and blue is deleted.
        tap((View) views(R.id.imv_gallery_item).get(1).getParent());
        AlertDialog stale = longPress();
        ((ViewPager) views(R.id.vpg_fullscreen_img).get(0)).setCurrentItem(0);
        confirm(longPress());
        assertFalse(blue.exists());
        // After blue's deletion the stale dialog's position no longer matches the list. Confirming
        // it leaves red in place.
        confirm(stale);
        assertTrue(red.exists());
        assertEquals(Color.RED, color(page()));

        // The file is removed outside the app. Confirming a delete for it leaves the red page
        // showing.
        red.delete();
        confirm(longPress());
        assertEquals(Color.RED, color(page()));
        tap(views(R.id.imb_fullscreen_back).get(0));
        assertTrue(views(R.id.vpg_fullscreen_img).isEmpty());
    }

    /** Hosts the collection as the README shows. */
    private CollectionFragment host() {
        // The provider is registered under the "media" authority before the fragment is added, so
        // the fragment can reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CollectionFragment collection = new CollectionFragment();
        // Closing the collection finishes the host, which the header back button in the first test
        // checks.
        collection.setCloseListener(host::finish);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, collection, "collection").commit();
        idle();
        return collection;
    }

    private File save(String folder, int color, int secondsAgo) throws Exception {
        // The file name is the colour int, so Color.RED gives "-65536.png" and each colour gets
        // its own file.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + color + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 1000L keeps the product in long arithmetic. For example, 30 seconds ago is 30000 ms
        // before now.
        file.setLastModified(System.currentTimeMillis() - secondsAgo * 1000L);
        return file;
    }

    private List<Integer> grid() {
        List<Integer> colors = new ArrayList<>();
        for (View cell : views(R.id.imv_gallery_item)) {
            colors.add(color(cell));
        }
        return colors;
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Returns the first pager child whose visibility is VISIBLE. If no child is visible it returns
     * null, and callers then throw.
     */
    private View page() {
        ViewGroup pager = (ViewGroup) views(R.id.vpg_fullscreen_img).get(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static int color(View image) {
        // The pictures are solid colours, so pixel (1, 1) is enough to tell which file a view
        // shows.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(1, 1);
    }

    private AlertDialog longPress() {
        page().performLongClick();
        idle();
        // getLatestAlertDialog() returns the most recently shown dialog, which is the one the long
        // press just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void tap(View view) {
        view.performClick();
        idle();
    }

    private List<View> views(int id) {
        List<View> found = new ArrayList<>();
        find(host.getWindow().getDecorView(), id, found);
        return found;
    }

    /**
     * Unlike shown() in the sticker tests, this search ignores visibility, so hidden views count
     * too.
     */
    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static void idle() {
        // idle() runs only the work that is already due and doesn't move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
