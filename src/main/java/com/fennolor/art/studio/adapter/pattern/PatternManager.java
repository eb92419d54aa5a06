/*
 * Owns the editor's frame picker, and setup must run before any selection because it rebuilds the
 * patterns list and creates patternAdapter over it. selectFrame then either decodes a built-in
 * drawable and passes it on, or opens a pack by filling colorRecycler with that pack's frames,
 * hiding the frame list and showing the colour list. Every applied bitmap is stored in
 * patternBitmap and reported through onPatternSelected with its frame-list position.
 */
package com.fennolor.art.studio.adapter.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The frame list of the editor: "no frame", the built-in frames, then the frame packs downloaded
 * under "/f/". Picking a pack shows its frames in the colour list; picking a frame hands its bitmap
 * to the listener with its position in the frame list (a null bitmap for "no frame").
 */
public class PatternManager {
    public interface PatternListener {
        void onPatternSelected(int resourceId, Bitmap bitmap);

        void onPatternCleared();

        void onPatternPreview(Bitmap bitmap);
    }

    /**
     * Index 0 is the "no frame" entry; its id is compared by value in selectFrame and
     * PatternAdapter.
     */
    static final int[] FRAMES = {R.drawable.no_pattern_frame, R.drawable.frame_1, R.drawable.frame_2,
            R.drawable.frame_3};

    public PatternAdapter patternAdapter;
    /** The frame bitmap last handed to the listener. */
    public Bitmap patternBitmap;
    private final Context context;
    private final PatternListener listener;
    private final LinearLayout patternContainer;
    private final LinearLayout colorContainer;
    private final RecyclerView colorRecycler;
    /** The frame list: each entry is a drawable id (Integer) or a pack folder (File). */
    final List<Object> patterns = new ArrayList<>();

    public PatternManager(Context context, PatternListener listener, LinearLayout patternContainer,
            LinearLayout colorContainer, RecyclerView colorRecycler, int selectedTextColor,
            int notSelectedTextColor) {
        this.context = context;
        this.listener = listener;
        this.patternContainer = patternContainer;
        this.colorContainer = colorContainer;
        this.colorRecycler = colorRecycler;
    }

    /** Builds the frame list from the built-in frames and the valid packs under "/f/". */
    public void setup(Context context, int selectedTextColor, int notSelectedTextColor) {
        // Clearing first makes setup repeatable without duplicate entries.
        patterns.clear();
        for (int frame : FRAMES) {
            patterns.add(frame);
        }
        File[] packs = AppUtils.getStorageDir(context, "/f/", "").listFiles();
        if (packs != null) {
            // Sorting gives the packs a stable order by path, since listFiles guarantees none.
            Arrays.sort(packs);
            for (File pack : packs) {
                // A pack is listed only if it is a folder, passes AppUtils.isValid and holds at
                // least one image, which PatternAdapter relies on to show its first frame.
                if (pack.isDirectory() && AppUtils.isValid(pack) && !frames(pack).isEmpty()) {
                    patterns.add(pack);
                }
            }
        }
        // Each setup makes a new adapter, so whoever shows the list must set it on the view again.
        patternAdapter = new PatternAdapter(context, patterns, selectedTextColor, notSelectedTextColor,
                new PatternAdapter.ClickListener() {
                    @Override
                    public void onClick(int position) {
                        // A tap passes -1 as the frame index, so a tapped pack opens without
                        // applying any of its frames.
                        selectFrame(position, -1);
                    }
                });
    }

    /**
     * Returns the pack's image files sorted by path; the list is empty, never null, when the
     * folder cannot be listed.
     */
    static List<File> frames(File pack) {
        List<File> frames = new ArrayList<>();
        File[] files = pack.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (AppUtils.isImageFile(file.getName())) {
                    frames.add(file);
                }
            }
        }
        return frames;
    }

    /**
     * Selects the entry at position of the frame list: a frame is applied, a pack is opened and its
     * frame at colorPosition applied when that is not negative. A negative position selects nothing.
     */
    public void selectFrame(final int position, int colorPosition) {
        // Out-of-range positions, such as -1, return before the adapter or the listener is
        // touched.
        if (position < 0 || position >= patterns.size()) {
            return;
        }
        patternAdapter.setSelected(position);
        Object pattern = patterns.get(position);
        if (pattern instanceof Integer) {
            int frame = (Integer) pattern;
            // The "no frame" entry reports a null bitmap, so listeners see null when no frame is
            // chosen.
            apply(position, frame == R.drawable.no_pattern_frame ? null
                    : BitmapFactory.decodeResource(context.getResources(), frame));
            return;
        }
        // The frame files are listed again here, so the colour list reflects the folder's current
        // content.
        final List<File> frames = frames((File) pattern);
        List<Object> entries = new ArrayList<Object>(frames);
        // The listener starts null and is set right after, because the click handler needs
        // colorAdapter itself.
        final PatternAdapter colorAdapter = new PatternAdapter(context, entries, patternAdapter.selectedTextColor,
                patternAdapter.notSelectedTextColor, null);
        colorAdapter.listener = new PatternAdapter.ClickListener() {
            @Override
            public void onClick(int framePosition) {
                colorAdapter.setSelected(framePosition);
                // The first argument reported is the pack's position in the frame list, not the
                // frame's position in the pack.
                apply(position, BitmapFactory.decodeFile(frames.get(framePosition).getAbsolutePath()));
            }
        };
        colorRecycler.setAdapter(colorAdapter);
        colorContainer.setVisibility(View.VISIBLE);
        patternContainer.setVisibility(View.INVISIBLE);
        // A frame is applied at once only when colorPosition is in range; for example, 2 in a pack
        // of 3 frames applies the third.
        if (colorPosition >= 0 && colorPosition < frames.size()) {
            colorAdapter.listener.onClick(colorPosition);
        }
    }

    /**
     * The bitmap is stored before the listener is notified, so the listener can read
     * patternBitmap.
     */
    private void apply(int position, Bitmap bitmap) {
        patternBitmap = bitmap;
        listener.onPatternSelected(position, bitmap);
    }

    /** Opens the pack in the folder of that name. */
    public void selectPack(String pack) {
        selectPackFrame(pack, -1);
    }

    /** Opens the pack in the folder of that name and applies its frame at framePosition. */
    public void selectPackFrame(String pack, int framePosition) {
        for (int i = 0; i < patterns.size(); i++) {
            // Packs are matched by folder name only, and the first match wins; an unknown name
            // does nothing.
            if (patterns.get(i) instanceof File && ((File) patterns.get(i)).getName().equals(pack)) {
                selectFrame(i, framePosition);
                return;
            }
        }
    }
}
