/*
 * Shows a fixed array of drawable thumbnails as square ImageViews built in code and tracks one
 * selected position, which is drawn with the selected background. Selection and lock checks happen
 * in the click handler, which always ends by calling the UseListener.
 */
package com.fennolor.art.studio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennolor.art.studio.effect.EffectData;

/**
 * A list of effect thumbnails. A tap on a free item selects it and reports it to both listeners;
 * a tap on a locked one (past lastFreeIndex, without full access) only reports the use.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    private final int[] thumbs;
    private final UseListener useListener;
    private final int selectedColor;
    private final int normalColor;
    private final int itemSize;
    /**
     * This is public and mutable, so the caller can unlock more items later. The comparison uses
     * <=, so with a limit of 3, positions 0 to 3 are free.
     */
    public int lastFreeIndex;
    private SelectListener selectListener;
    /**
     * Starts at 0, so the first thumbnail is drawn as selected before any tap.
     */
    private int selection;

    public interface UseListener {
        void onUse(int selection);
    }

    public interface SelectListener {
        void onSelect(int selection);
    }

    /** The colours are resource ids; items up to freeItemLimit are free. */
    public EffectAdapter(int[] thumbs, UseListener useListener, int normalColor, int selectedColor,
            int freeItemLimit, int itemSize) {
        this.thumbs = thumbs;
        this.useListener = useListener;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.lastFreeIndex = freeItemLimit;
        this.itemSize = itemSize;
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public void setSelection(int position) {
        int previous = selection;
        selection = position;
        // Both the old and the new rows are rebound, so only those two redraw their background.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setId(android.R.id.icon);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Padding is a sixteenth of the item side; for example, 160 px items get 10 px on each
        // side, and a size under 16 gives none.
        int padding = itemSize / 16;
        image.setPadding(padding, padding, padding, padding);
        image.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        image.setImageResource(thumbs[position]);
        image.setBackgroundResource(position == selection ? selectedColor : normalColor);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The live position is read at tap time, because the one passed to
                // onBindViewHolder can be stale after the list changes.
                int position = holder.getAdapterPosition();
                if (position <= lastFreeIndex || EffectData.fullAccess) {
                    setSelection(position);
                    if (selectListener != null) {
                        selectListener.onSelect(position);
                    }
                }
                // This runs for free and locked taps alike, after any selection change.
                useListener.onUse(position);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
