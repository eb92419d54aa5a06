/*
 * Adds the pack-preview or full-screen-picture fragment on top of a container, under a fixed tag
 * for each kind, and finds it again later by that tag. Each launcher builds its fragment through
 * that fragment's newInstance and returns it.
 */
package com.fennolor.art.studio.helper;


import android.app.Activity;
import com.fennolor.art.studio.filter.FullscreenPreviewFragment;
import com.fennolor.art.studio.filter.PreviewThumbnailFragment;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.sticker.StickerData;

import java.util.ArrayList;
import java.util.List;

/** Opens the shop's pack preview and the collection's full-screen picture over their screens. */
public class FragmentLauncher {
    private static final String PREVIEW_TAG = "preview_thumbnail";
    private static final String FULLSCREEN_TAG = "fullscreen_preview";

    public static PreviewThumbnailFragment launchPreview(Activity activity, int containerId, List<StickerData> items,
            int position, boolean isFrame) {
        PreviewThumbnailFragment fragment = PreviewThumbnailFragment.newInstance(items, position, isFrame);
        // add rather than replace keeps what is already in the container beneath the preview.
        // commitAllowingStateLoss lets this run even after the activity has saved its state, at
        // the risk of the transaction being lost on restore.
        activity.getFragmentManager().beginTransaction().add(containerId, fragment, PREVIEW_TAG).commitAllowingStateLoss();
        return fragment;
    }

    public static PreviewThumbnailFragment getActivePreview(Activity activity) {
        // Null when no fragment carries the tag; commits run asynchronously, so right after a
        // launch this can still be null.
        return (PreviewThumbnailFragment) activity.getFragmentManager().findFragmentByTag(PREVIEW_TAG);
    }

    public static FullscreenPreviewFragment launchFullscreenPreview(Activity activity, int containerId,
            ArrayList<ImageItem> items, int position) {
        FullscreenPreviewFragment fragment = FullscreenPreviewFragment.newInstance(items, position);
        activity.getFragmentManager().beginTransaction().add(containerId, fragment, FULLSCREEN_TAG).commitAllowingStateLoss();
        return fragment;
    }

    public static FullscreenPreviewFragment findFullscreenPreview(Activity activity) {
        return (FullscreenPreviewFragment) activity.getFragmentManager().findFragmentByTag(FULLSCREEN_TAG);
    }
}
