/*
 * Shows a grid of stickers that is built once per fragment instance from its arguments. A
 * non-empty "path" argument fills the grid with the image files in that folder, and the background
 * colour comes from the repository sticker whose id equals the "title" argument. Without a path,
 * the "sticker_list" int array fills the grid, with an optional "bg_color" background. The
 * "click_item" index is then passed to the host's listener. That listener is captured in onAttach,
 * which the framework runs before onCreateView.
 */
package com.fennolor.art.studio.filter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.adapter.StickerGalleryAdapter;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.StickerRepository;
import com.fennolor.art.studio.sticker.StickerActionListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerFrameBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerGalleryFragment extends Fragment {
    private StickerFrameBinding binding;
    private int stickerId = -1;
    private List<StickerData> items;
    private StickerGalleryAdapter adapter;

    private StickerActionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept across view recreations, so arguments are read and items are loaded
        // only on the first call.
        if (binding == null) {
            binding = android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, container, false);

            items = new ArrayList();
            if (getArguments() != null) {
                stickerId = getArguments().getInt("id", -1);
                String path = getArguments().getString("path", null);

                if (path != null && !path.equals("")) {

                    String title = getArguments().getString("title");

                    loadFiles(path, title);

                    // The lookup key is the title, not the folder path, because repository ids are
                    // matched against it.
                    String colorCode = getColorForPath(title);
                    if (colorCode != null && !colorCode.equals("")) {
                        // Only values beginning with '#' are parsed, and any other non-empty
                        // string leaves the default background.
                        if (colorCode.startsWith("#")) {
                            binding.getRoot().setBackgroundColor(Color.parseColor(colorCode));
                        }
                    }
                } else {
                    loadStickers(getArguments().getIntArray("sticker_list"));
                    // -1 means no colour, so a colour whose int value is -1 (opaque white,
                    // 0xFFFFFFFF) also keeps the default background.
                    int color = getArguments().getInt("bg_color", -1);
                    if (color != -1) {
                        binding.getRoot().setBackgroundColor(color);
                    }
                }
                // Runs after items is filled, so the index refers to the list just loaded, and it
                // runs before the adapter exists.
                selectItem(getArguments().getInt("click_item", -1));
            } else {
                // Appending an empty array leaves items as the fresh empty list, so the grid shows
                // nothing.
                appendStickers(new int[]{});
            }
            adapter = new StickerGalleryAdapter(items, getActivity());
            adapter.setListener(listener);
            binding.recyclerView.setHasFixedSize(true);
            // The column count is the screen width divided by the item size, truncated, e.g. 1080
            // px / 120 px gives 9 columns.
            binding.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), calculateGridSpan(getActivity())));
            binding.recyclerView.setAdapter(adapter);
        }
        return binding.getRoot();
    }

    /**
     * Linear search that returns the colour of the first repository sticker whose id equals the
     * argument, or null when the repository, its list or a match is missing.
     */
    public String getColorForPath(String path) {
        if (StickerRepository.repository != null && StickerRepository.repository.getStickers() != null) {
            for (StickerData stickerData : StickerRepository.repository.getStickers()) {
                if (stickerData.getId().equals(path)) {
                    return stickerData.getColor();
                }
            }
        }
        return null;
    }

    /**
     * Replaces items with one entry per image-named file, sorted by File's natural path order; a
     * path that is not a directory, or cannot be listed, yields an empty list.
     */
    public void loadFiles(String folder, String title) {
        items = new ArrayList();
        File directory = new File(folder);
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                for (int i = 0; i < files.length; i++) {
                    if (AppUtils.isImageFile(files[i].getName())) {
                        items.add(new StickerData(files[i].getAbsolutePath(), title, ""));
                    }
                }
            }
        }
    }

    /**
     * Replaces items, unlike appendStickers, which adds to the current list; a null array gives an
     * empty list.
     */
    public void loadStickers(int[] array) {
        items = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                items.add(new StickerData(array[i]));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener leaves it null, so selections and clicks
            // are silently dropped.
            listener = (StickerActionListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    private int calculateGridSpan(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        float size = getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
        return (int) (widthPixels / size);
    }

    private void appendStickers(int[] array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length; i++) {
            items.add(new StickerData(array[i]));
        }
    }

    /**
     * Only valid after onCreateView has created the adapter; it pushes the current items list and
     * redraws every cell.
     */
    public void refresh() {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }


    public void selectItem(int itemId) {
        // Indexes outside 0 to size-1, including the default -1, are ignored.
        if (items != null && itemId < items.size() && itemId >= 0) {
            StickerData data = items.get(itemId);
            if (listener != null) {
                listener.addSticker(data, itemId);
            }
        }
    }
}
