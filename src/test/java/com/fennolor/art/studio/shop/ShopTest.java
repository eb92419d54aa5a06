/*
 * Robolectric tests that drive the photo editor and its shop screens against a local ShopServer,
 * whose base URL is stored in the "server" preferences before each test. Each test starts
 * FrameEditorActivity on a small generated JPEG and waits for StickerRepository to load the
 * catalog. It then taps through to a ShopActivity built from the intent the editor recorded, and
 * checks the shown views, the files under the app's files folder and the result intent handed back
 * to the editor. The helpers find views by id among those actually shown, and pump the main looper
 * in short rounds while real background threads download. StickerRepository.repository is static,
 * so setUp clears it and startEditor waits for it to be set again.
 */
package com.fennolor.art.studio.shop;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.ShopActivity;
import com.fennolor.art.studio.download.FileDownloader;
import com.fennolor.art.studio.helper.DownloadProgressDialog;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.util.StickerRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import shopserver.ShopServer;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShopServer server;
    private FrameEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test; several tests stop it early to make the catalog or a
        // download fail, and tearDown stops it too.
        server = ShopServer.start(0);
        // commit writes synchronously, so the URL is in place before any activity starts.
        app.getSharedPreferences("server", 0).edit().putString("base_url", server.baseUrl()).commit();
        // Without this reset, startEditor's wait would pass at once on a catalog loaded by an
        // earlier test, and that catalog would miss the files this test put first.
        StickerRepository.repository = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shopButtonsNeedTheCatalog() throws Exception {
        // Stopped before the editor starts, so the catalog can never load: two of the three taps
        // raise the connection error toast, and none of them opens the shop.
        server.stop();
        startEditor();
        click(editor, R.id.button_collage_pattern_download);
        click(editor, R.id.button_pip_sticker);
        click(editor, R.id.rlt_fragment_sticker_shop);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void tabsFilterPacksAndLabelThem() throws Exception {
        // An empty file is enough for hearts to count as downloaded, which is why hearts alone
        // shows USE and alone fills the Downloaded tab.
        put("s/hearts/1.png");
        ShopActivity shop = stickerShop();
        List<String> titles = new ArrayList<>();
        tabs(shop).forEach(tab -> titles.add(((TextView) tab).getText().toString().trim()));
        assertEquals(Arrays.asList("All", "New", "Love", "Fun", "Downloaded"), titles);
        // In catalog order: hearts is downloaded (USE), roses and smileys still offer GET, and
        // stars is the locked pack (WATCH).
        assertEquals(Arrays.asList("USE", "GET", "GET", "WATCH"), texts(shop, R.id.txt_item_sticker_action));
        // Tab indices follow the titles above: 1 is New, 3 is Fun and 4 is Downloaded.
        tab(shop, 1);
        assertEquals(Arrays.asList("hearts", "smileys"), texts(shop, R.id.txt_item_sticker_name));
        tab(shop, 3);
        assertEquals(Arrays.asList("smileys", "stars"), texts(shop, R.id.txt_item_sticker_name));
        tab(shop, 4);
        assertEquals(Arrays.asList("hearts"), texts(shop, R.id.txt_item_sticker_name));

        // The editor is still alive behind the sticker shop, so the frame shop opens from the same
        // editor.
        click(editor, R.id.button_pip);
        ShopActivity frames = open(R.id.button_collage_pattern_download);
        assertEquals("Frame shop", texts(frames, R.id.txt_fragment_shop_header).get(0));
        assertEquals(Arrays.asList("gold", "wood", "confetti"), texts(frames, R.id.txt_item_sticker_name));
        // The no-data view stays hidden while the All tab has packs, and shows once the Downloaded
        // tab turns out empty.
        assertTrue(shown(frames, R.id.rlt_fragment_sticker_no_data).isEmpty());
        tab(frames, 4);
        assertEquals(1, shown(frames, R.id.rlt_fragment_sticker_no_data).size());
        // On the list, the header's back button finishes the activity; in the frame download test
        // it only leaves the preview.
        click(frames, R.id.imb_shop_fragment_header_back);
        assertTrue(frames.isFinishing());
    }

    @Test
    public void downloadedStickerPackIsUsedInTheEditor() throws Exception {
        ShopActivity shop = stickerShop();
        // Opens the preview on pack 0, so the left arrow is hidden; the preview pager pages
        // through packs, and the right arrow brings up pack 1, roses, which is the pack downloaded
        // below.
        click(shop, R.id.txt_item_sticker_action);
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.imv_preview_arrow_left).getVisibility());
        click(shop, R.id.imv_preview_arrow_right);
        assertEquals(1, ((ViewPager) shop.findViewById(R.id.vpg_preview_img)).getCurrentItem());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.imv_preview_arrow_left).getVisibility());
        download(shop);
        assertEquals(Arrays.asList("1.png", "2.png", "3.png"), files("s/roses"));
        // Only the current preview page is shown, so the list holds one button text.
        assertEquals(Arrays.asList("USE"), texts(shop, R.id.txt_preview_download));
        assertEquals("USE", texts(shop, R.id.txt_item_sticker_action).get(1));
        assertEquals(app.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        click(shop, R.id.txt_preview_download);
        // back passes the shop's result to the editor, which must then switch its sticker pager to
        // roses and list its three images.
        Intent result = back(shop);
        assertEquals("roses", result.getStringExtra("is_use_sticker"));
        ViewPager tabs = editor.findViewById(R.id.vpg_fragment_sticker_frame);
        assertEquals("roses", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        assertEquals(3, shown(editor, R.id.imv_sticker_gallery_item).size());
    }

    @Test
    public void downloadedFramePackIsUsedInTheEditor() throws Exception {
        startEditor();
        ShopActivity shop = open(R.id.button_collage_pattern_download);
        // Index 1 is wood, the second of gold, wood and confetti.
        click(shop, R.id.txt_item_sticker_action, 1);
        download(shop);
        assertEquals(Arrays.asList("1.png", "2.png"), files("f/wood"));
        // With the preview open, the header back button returns to the list instead of finishing
        // the activity.
        click(shop, R.id.imb_shop_fragment_header_back);
        assertFalse(shop.isFinishing());
        // Taps wood's action again now that wood is downloaded; its result is checked below.
        click(shop, R.id.txt_item_sticker_action, 1);
        Intent result = back(shop);
        assertTrue(result.getBooleanExtra("is_download_completed", false));
        assertEquals("wood", result.getStringExtra("is_use_sticker"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.color_container).getVisibility());
        // The 2 matches the two files of wood downloaded above.
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.recyclerView_color)).getAdapter().getItemCount());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // Each pack response waits 300 ms, long enough to press cancel while the dialog is still
        // up.
        server.setPackDelayMillis(300);
        ShopActivity shop = stickerShop();
        click(shop, R.id.txt_item_sticker_action);
        click(shop, R.id.txt_preview_download);
        DownloadProgressDialog dialog = (DownloadProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Real time well past the 300 ms delay, so a download that cancel failed to stop would
        // have written its files by now.
        Thread.sleep(800);
        waitFor(() -> files("s/hearts").isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(), files("s/hearts"));
        assertEquals(Arrays.asList("GET"), texts(shop, R.id.txt_preview_download));
        // Cancel shows neither the success toast nor the failure toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedDownloadShowsFailure() throws Exception {
        ShopActivity shop = stickerShop();
        // Index 2 is smileys; the server stops only after the preview is open, so the listing has
        // already loaded.
        click(shop, R.id.txt_item_sticker_action, 2);
        server.stop();
        download(shop);
        assertEquals(app.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        // Type 1 is the state of a pack that is not downloaded, as the last test's list shows; a
        // failed download leaves the pack in that state.
        assertEquals(1, StickerRepository.repository.getStickers().get(2).getType());
        assertEquals(Arrays.asList("GET"), texts(shop, R.id.txt_preview_download));
    }

    @Test
    public void lockedPackDownloadsAtOnceWithoutAnAd() throws Exception {
        ShopActivity shop = stickerShop();
        // Index 3 is stars, the locked pack.
        click(shop, R.id.txt_item_sticker_action, 3);
        assertEquals(Arrays.asList("WATCH"), texts(shop, R.id.txt_preview_download));
        download(shop);
        assertEquals(3, files("s/stars").size());
        // Type 2 is the downloaded state, reached here with no ad in between.
        assertEquals(2, StickerRepository.repository.getStickers().get(3).getType());
    }

    @Test
    public void downloadedTabRemovesAPack() throws Exception {
        put("s/hearts/1.png");
        ShopActivity shop = stickerShop();
        tab(shop, 4);
        // The only shown remove button belongs to hearts, the sole downloaded pack.
        click(shop, R.id.imv_item_sticker_remove);
        assertFalse(new File(app.getFilesDir(), "s/hearts").exists());
        assertEquals(1, shown(shop, R.id.rlt_fragment_sticker_no_data).size());
        tab(shop, 0);
        assertEquals("GET", texts(shop, R.id.txt_item_sticker_action).get(0));
        // The removal reaches the editor through is_download_completed, even though nothing was
        // downloaded.
        assertTrue(back(shop).getBooleanExtra("is_download_completed", false));
    }

    @Test
    public void onlyUnpackedPacksCountAsDownloaded() throws Exception {
        // hearts holds a file while roses is an empty folder; only hearts must count as
        // downloaded.
        put("s/hearts/1.png");
        new File(app.getFilesDir(), "s/roses").mkdirs();
        startEditor();
        // An array, so the anonymous callback can set the flag from inside.
        final boolean[] failed = {false};
        // Both URLs point at a thumbnail PNG rather than a pack, so this download is expected to
        // end in onError.
        new FileDownloader(editor).download(editor, server.baseUrl() + "thumbs/smileys.png",
                server.baseUrl() + "thumbs/smileys.png", "smileys", "smileys", new FileDownloader.DownloadCallback() {
                    public void onError() {
                        failed[0] = true;
                    }

                    public void onSuccess(List<String> list) {
                    }
                }, false);
        waitFor(() -> failed[0]);
        // The failed attempt leaves only smileys.io in the folder, which must not make smileys
        // count as downloaded.
        assertEquals(Arrays.asList("smileys.io"), files("s/smileys"));
        // Cleared and loaded again, so the types below come from the folders as they are now.
        StickerRepository.repository = null;
        StickerRepository.load(editor);
        waitFor(() -> StickerRepository.repository != null);
        // One type per pack, in the catalog order hearts, roses, smileys, stars: only hearts is 2,
        // the downloaded state.
        assertEquals(Arrays.asList(2, 1, 1, 1), StickerRepository.repository.getStickers().stream()
                .map(StickerData::getType).collect(toList()));
    }

    private void startEditor() throws Exception {
        // A blank 160x120 JPEG in the cache gives the editor a real picture to open.
        File picture = new File(app.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, FrameEditorActivity.class)
                .putExtra("selectedImagePath", picture.getPath()).putExtra("MAX_SIZE", 640);
        // setup runs create, start and resume in one go, so the editor is ready on return.
        editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        // The editor loads the catalog in the background, and the shop tests need that catalog
        // loaded.
        waitFor(() -> StickerRepository.repository != null);
    }

    private ShopActivity stickerShop() throws Exception {
        startEditor();
        // Opens the sticker panel, whose shop entry open then taps.
        click(editor, R.id.button_pip_sticker);
        return open(R.id.rlt_fragment_sticker_shop);
    }

    /** Taps the editor's shop button and starts the activity it asks for. */
    private ShopActivity open(int button) throws Exception {
        click(editor, button);
        // Robolectric records the intent but starts nothing, so the shop is built here from that
        // intent after checking its target.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        idle();
        return shop;
    }

    /** Leaves the shop and hands its result to the editor. */
    private Intent back(ShopActivity shop) throws Exception {
        // A tap on USE may already have finished the shop; back is pressed only when it has not.
        if (!shop.isFinishing()) {
            shop.onBackPressed();
        }
        assertTrue(shop.isFinishing());
        Intent result = shadowOf(shop).getResultIntent();
        // Delivers the result to the editor's onActivityResult, using the shop's own intent as the
        // request.
        shadowOf(editor).receiveResult(shop.getIntent(), shadowOf(shop).getResultCode(), result);
        // Two rounds, each with its own real-time sleep, give work started by the result time to
        // post back before the caller checks.
        idle();
        idle();
        return result;
    }

    /** Taps the shown download button of the preview and waits for the progress dialog to close. */
    private void download(Activity shop) throws Exception {
        click(shop, R.id.txt_preview_download);
        // The latest dialog must be the progress dialog that the tap opened.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadProgressDialog);
        // No assert here: on a timeout, the caller's checks fail instead.
        waitFor(() -> shadowOf(dialog).hasBeenDismissed());
    }

    private static void tab(Activity shop, int index) throws Exception {
        tabs(shop).get(index).performClick();
        idle();
    }

    private static List<View> tabs(Activity shop) {
        // The tab strip is the first child of the stl view and holds one child per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) shop.findViewById(R.id.stl_fragment_sticker_shop)).getChildAt(0);
        return IntStream.range(0, strip.getChildCount()).mapToObj(strip::getChildAt).collect(toList());
    }

    private static void click(Activity activity, int id, int... index) throws Exception {
        // The index is optional: with none, the first shown match is tapped; 1 would pick the
        // second shown match.
        shown(activity, id).get(index.length > 0 ? index[0] : 0).performClick();
        idle();
    }

    private static List<String> texts(Activity activity, int id) {
        // Each match must be a TextView, or the cast throws.
        return shown(activity, id).stream().map(v -> ((TextView) v).getText().toString()).collect(toList());
    }

    private static List<View> shown(Activity activity, int id) {
        List<View> views = new ArrayList<>();
        // Only this activity's window is searched; a dialog's views live in a window of their own.
        find(activity.getWindow().getDecorView(), id, views);
        return views;
    }

    private static void find(View view, int id, List<View> views) {
        // isShown is false for a view under any hidden ancestor, so pages that a pager has set
        // GONE drop out.
        if (view.getId() == id && view.isShown()) {
            views.add(view);
        }
        // A pre-order, depth-first walk, so matches come back in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), id, views);
        }
    }

    private List<String> files(String folder) {
        // list gives null when the folder does not exist, and File.list has no fixed order, hence
        // the sort.
        String[] names = new File(app.getFilesDir(), folder).list();
        return names == null ? Arrays.asList() : Stream.of(names).sorted().collect(toList());
    }

    private void put(String path) throws Exception {
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        // Writes an empty file: the file only needs to exist, and its content does not matter.
        new FileOutputStream(file).close();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 250 rounds of at least 20 ms real sleep and 50 ms of looper time each; when time
        // runs out it returns quietly.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
        }
    }

    private static void idle() throws Exception {
        // The real sleep lets the download and server threads progress; idleFor then runs the
        // main-looper tasks due within the next 50 ms of the paused clock.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
