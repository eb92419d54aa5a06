/*
 * Hosts the shop fragment and turns its events into the result the editor reads. The result Intent
 * is handed to setResult once in onCreate and filled later by reference, so extras added by
 * downloads, removals or a chosen pack reach the caller when the activity finishes. Back presses
 * go to the fragment, and the activity closes only when the fragment calls onBack.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.filter.StickerShopFragment;
import com.fennolor.art.studio.sticker.StickerActionListener;
import com.fennolor.art.studio.sticker.StickerData;

/**
 * The sticker shop, or the frame shop with the "is_frame_shop" extra. Its result tells the editor
 * whether a pack was downloaded or removed ("is_download_completed") and which pack to use
 * ("is_use_sticker").
 */
public class ShopActivity extends Activity implements StickerActionListener, StickerShopFragment.ShopListener {
    private static final String SHOP_TAG = "shop";
    private final Intent result = new Intent();
    private StickerShopFragment shopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // A fragment the system restored under the same tag is reused rather than adding a second
        // one.
        shopFragment = (StickerShopFragment) getFragmentManager().findFragmentByTag(SHOP_TAG);
        if (shopFragment == null) {
            shopFragment = StickerShopFragment.newInstance(getIntent().getBooleanExtra("is_frame_shop", false));
            getFragmentManager().beginTransaction().add(R.id.fml_shop_container, shopFragment, SHOP_TAG).commit();
        }
        // The listener is set every time, on a new or a restored fragment, so events reach this
        // activity instance.
        shopFragment.setListener(this);
        setResult(RESULT_OK, result);
    }

    /** A pack was chosen: one not downloaded yet opens its preview, a downloaded one is used. */
    @Override
    public void addSticker(StickerData sticker, int position) {
        if (sticker.getType() == 1) {
            shopFragment.showPreview(position);
        } else {
            result.putExtra("is_use_sticker", sticker.getFolderName());
            finish();
        }
    }

    /** A pack was removed in the Downloaded tab. */
    @Override
    public void onStringEvent(String id) {
        result.putExtra("is_download_completed", true);
        shopFragment.markPages(id);
    }

    /** The pack at this position of the current tab was downloaded. */
    @Override
    public void onIntEvent(int position) {
        result.putExtra("is_download_completed", true);
        // This passes null, while the removal path passes the pack id.
        shopFragment.markPages(null);
        shopFragment.refreshPage(position);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to the fragment rather than closing the activity directly.
        shopFragment.handleBack();
    }
}
