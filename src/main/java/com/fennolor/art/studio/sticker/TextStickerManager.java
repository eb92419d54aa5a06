/*
 * Tracks the most recently selected decoration in one static field shared by every instance. The
 * listener made by createListener deselects the container's other children and records the new
 * one, and onBackPressed then uses that record.
 */
package com.fennolor.art.studio.sticker;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.fennolor.art.studio.decorate.DecorateView;

/** Keeps one sticker selected at a time; back first lets go of the selected sticker. */
public class TextStickerManager {
    private static DecorateView selected;

    /** A listener that deselects every other decoration of the container. */
    public static StickerView.TextAndStickerSelectedListener createListener(final FrameLayout container) {
        return new StickerView.TextAndStickerSelectedListener() {
            @Override
            public void onSelected(DecorateView view) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child != view && child.isSelected()) {
                        // invalidate makes the deselected child redraw in its unselected state.
                        child.setSelected(false);
                        child.invalidate();
                    }
                }
                selected = view;
            }
        };
    }

    /** The editor was recreated: a selection made in its old views no longer counts. */
    public void restore(Activity host, FrameLayout container) {
        // Only clears the static record.
        selected = null;
    }

    public boolean onBackPressed() {
        // Back is consumed only while the recorded view is still selected and still attached to a
        // parent, so a sticker taken out by its remove icon no longer counts. Otherwise it returns
        // false and lets back go on.
        if (selected != null && selected.isSelected() && selected.getParent() != null) {
            selected.setSelected(false);
            selected.invalidate();
            selected = null;
            return true;
        }
        return false;
    }
}
