/*
 * Picks the data binding class for an inflated layout: only the sticker frame pager layout has
 * one, wrapped in a StickerFrameBinding, and any other layout id gives null, so callers must
 * handle a missing binding.
 */
package com.fennolor.art.studio;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.sticker.StickerFrameBinding;

/** The app's map from a layout to its data binding class. */
public class DataBinderMapper {
    public static ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View root,
            int layoutId) {
        if (layoutId == R.layout.fragment_sticker_frame_pager) {
            return new StickerFrameBinding(bindingComponent, root);
        }
        return null;
    }
}
