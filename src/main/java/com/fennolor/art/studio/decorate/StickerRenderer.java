/*
 * Links the text editor fragment to the container of decoration views: addText opens the editor,
 * and its listener adds a TextDecorView once text is confirmed. saveState flattens each child into
 * a Bundle of matrix values plus either text fields or the sticker's source. restoreState rebuilds
 * the views and reconnects any editor still held by the fragment manager. The last container seen
 * is kept so dismissEditor can clear selections.
 */
package com.fennolor.art.studio.decorate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.sticker.StickerPlacement;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.sticker.TextStickerManager;

import java.util.ArrayList;

/**
 * The texts and stickers over the photo: opens the text editor, draws texts, keeps the
 * decorations across a recreated activity and takes part in back.
 */
public class StickerRenderer {
    /**
     * Tag under which the editor is added and later found again.
     */
    private static final String EDITOR_TAG = "text_editor";
    /**
     * Set by textAdder or restoreEditors; until one of them runs it is null, and dismissEditor
     * finds nothing.
     */
    private FrameLayout container;

    public void addText(Activity host, FrameLayout container, int editorContainerId) {
        TextEditorFragment editor = new TextEditorFragment();
        editor.listener = textAdder(container);
        // commitAllowingStateLoss lets the editor open even after the activity has saved its
        // state.
        host.getFragmentManager().beginTransaction().add(editorContainerId, editor, EDITOR_TAG).commitAllowingStateLoss();
    }

    private TextEditorFragment.TextListener textAdder(final FrameLayout container) {
        // Records the container as a side effect, so dismissEditor works on the same container
        // that texts go into.
        this.container = container;
        return new TextEditorFragment.TextListener() {
            @Override
            public void onText(String text) {
                // Centres the new text on the container's current size: 1080x1500 gives (540,
                // 750).
                container.addView(new TextDecorView(container.getContext(),
                        new TextData(text, container.getWidth() / 2f, container.getHeight() / 2f)));
            }
        };
    }

    /** Points an editor that survived the activity's recreation at the new container. */
    public void restoreEditors(Activity host, FrameLayout container, int editorContainerId) {
        TextEditorFragment editor = (TextEditorFragment) host.getFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (editor != null) {
            // An editor that the framework recreated has no listener, because that field is not
            // saved, so done would drop the text until the listener is set here.
            editor.listener = textAdder(container);
        } else {
            // Without an editor, only the container is recorded.
            this.container = container;
        }
    }

    /** Closes an open text editor. */
    public boolean handleBack(Activity host) {
        TextEditorFragment editor = (TextEditorFragment) host.getFragmentManager().findFragmentByTag(EDITOR_TAG);
        // Only a visible editor counts; true tells the caller that the back press was used.
        if (editor != null && editor.isVisible()) {
            editor.close();
            return true;
        }
        return false;
    }

    /** Lets go of selected texts. */
    public boolean dismissEditor(Activity host) {
        boolean dismissed = false;
        // The null check covers calls made before any container was recorded.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Other children, stickers included, are left alone.
            if (child instanceof TextDecorView && child.isSelected()) {
                child.setSelected(false);
                child.invalidate();
                dismissed = true;
            }
        }
        return dismissed;
    }

    public static boolean hasStickers(FrameLayout container) {
        // Counts every child, texts included.
        return container.getChildCount() > 0;
    }

    private static Paint textPaint(int screenWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // One tenth of the screen width: 108 px on a 1080 px screen.
        paint.setTextSize(screenWidth / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        return paint;
    }

    /** Draws the text centred on its point, sized after the screen width. */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        Paint paint = textPaint(screenWidth);
        // ascent is negative, so this lowers the baseline by half the glyph height: ascent -100
        // and descent 25 put the baseline at y + 37.5.
        canvas.drawText(data.text, data.x, data.y - (paint.ascent() + paint.descent()) / 2, paint);
    }

    static RectF textBounds(TextData data, int screenWidth) {
        Paint paint = textPaint(screenWidth);
        Rect bounds = new Rect();
        paint.getTextBounds(data.text, 0, data.text.length(), bounds);
        // A box of the text's measured size centred on its point, in the text's own coordinates;
        // it serves both hit tests and the selection frame.
        return new RectF(data.x - bounds.width() / 2f, data.y - bounds.height() / 2f,
                data.x + bounds.width() / 2f, data.y + bounds.height() / 2f);
    }

    /** Writes every decoration of the container into the state, under key ("decorations" if null). */
    public void saveState(Bundle state, FrameLayout container, String key) {
        ArrayList<Bundle> items = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child must be a DecorateView, and every one that is not a text must be a
            // StickerView, or the casts fail.
            DecorateData data = ((DecorateView) container.getChildAt(i)).getData();
            Bundle item = new Bundle();
            item.putFloatArray("matrix", data.values(data.getMatrix()));
            if (data.getBaseMatrix() != null) {
                // base is written only once it is set; on restore a missing base then stays unset.
                item.putFloatArray("base", data.values(data.getBaseMatrix()));
            }
            if (data instanceof TextData) {
                TextData text = (TextData) data;
                // Texts are told apart here by their data type, and on restore by the presence of
                // the text key.
                item.putString("text", text.text);
                item.putFloat("x", text.x);
                item.putFloat("y", text.y);
                item.putBoolean("moved", text.moved);
            } else {
                StickerView sticker = (StickerView) container.getChildAt(i);
                item.putInt("resId", sticker.resId);
                item.putString("path", sticker.path);
                item.putFloat("offsetX", sticker.getStickerData().offsetX);
                item.putFloat("offsetY", sticker.getStickerData().offsetY);
            }
            items.add(item);
        }
        state.putParcelableArrayList(key == null ? "decorations" : key, items);
    }

    /** Puts the decorations written by saveState back into the container. */
    public void restoreState(Activity host, Bundle state, FrameLayout container, int editorContainerId, String key) {
        ArrayList<Bundle> items = state.getParcelableArrayList(key == null ? "decorations" : key);
        // Runs first, so an open editor is reconnected even when there is nothing to restore.
        restoreEditors(host, container, editorContainerId);
        // A container that already has children is left as it is, so decorations are never added
        // twice.
        if (items == null || container.getChildCount() > 0) {
            return;
        }
        // The two icons are decoded once and shared by every restored sticker.
        Bitmap removeIcon = BitmapFactory.decodeResource(host.getResources(), R.drawable.remove_text);
        Bitmap scaleIcon = BitmapFactory.decodeResource(host.getResources(), R.drawable.scale_text);
        for (Bundle item : items) {
            if (item.containsKey("text")) {
                TextData data = new TextData(item.getString("text"), item.getFloat("x"), item.getFloat("y"));
                data.moved = item.getBoolean("moved");
                data.restore(item.getFloatArray("matrix"), item.getFloatArray("base"));
                container.addView(new TextDecorView(host, data));
                continue;
            }
            int resId = item.getInt("resId");
            String path = item.getString("path");
            // A file path takes precedence over the resource id.
            Bitmap image = path != null ? BitmapFactory.decodeFile(path)
                    : BitmapFactory.decodeResource(host.getResources(), resId);
            // A sticker whose image cannot be decoded, such as one whose file is gone, is skipped.
            if (image == null) {
                continue;
            }
            StickerPlacement placement = new StickerPlacement();
            placement.offsetX = item.getFloat("offsetX");
            placement.offsetY = item.getFloat("offsetY");
            ((DecorateData) placement).restore(item.getFloatArray("matrix"), item.getFloatArray("base"));
            StickerView sticker = new StickerView(host, image, placement, removeIcon, scaleIcon, resId, path);
            // Each restored sticker gets the listener that TextStickerManager builds for this
            // container.
            sticker.setTextAndStickerSelectedListner(TextStickerManager.createListener(container));
            container.addView(sticker);
        }
    }
}
