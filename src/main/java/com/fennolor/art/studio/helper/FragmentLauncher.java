package com.fennolor.art.studio.helper;

import android.support.v4.a.j;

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

    public static PreviewThumbnailFragment launchPreview(j activity, int containerId, List<StickerData> items,
            int position, boolean isFrame) {
        PreviewThumbnailFragment fragment = PreviewThumbnailFragment.newInstance(items, position, isFrame);
        activity.f().a().a(containerId, fragment, PREVIEW_TAG).d();
        return fragment;
    }

    public static PreviewThumbnailFragment getActivePreview(j activity) {
        return (PreviewThumbnailFragment) activity.f().a(PREVIEW_TAG);
    }

    public static FullscreenPreviewFragment launchFullscreenPreview(j activity, int containerId,
            ArrayList<ImageItem> items, int position) {
        FullscreenPreviewFragment fragment = FullscreenPreviewFragment.newInstance(items, position);
        activity.f().a().a(containerId, fragment, FULLSCREEN_TAG).d();
        return fragment;
    }

    public static FullscreenPreviewFragment findFullscreenPreview(j activity) {
        return (FullscreenPreviewFragment) activity.f().a(FULLSCREEN_TAG);
    }
}
