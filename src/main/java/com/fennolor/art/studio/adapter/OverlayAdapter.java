/*
 * Drives several item layouts from one class: the caller chooses the layout id, and the optional
 * views (name, action text, remove icon) are used only when that layout has them. Each bound item
 * gets its image from a drawable, a URL through DownloadService or a local file, and then the
 * flags decide highlighting, click handling and whether the remove icon shows. Flags are read at
 * bind time, so changing them affects visible rows only after they are rebound.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.download.DownloadService;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.util.image.BitmapLoader;

import java.util.List;

/**
 * A list of overlays or shop packs. A tap on an item (while clicks are enabled) or on its action
 * text reports it; in download mode its remove icon reports it to the download listener.
 */
public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.ViewHolder> {
    private final Context context;
    private final int layoutId;
    /**
     * Held by reference and edited in place by markDownloaded; setItems swaps it without
     * notifying, so the caller must refresh the adapter afterwards.
     */
    private List<StickerData> items;
    /**
     * When true, a tap moves selectedPosition before the click listener runs.
     */
    private boolean selectable = true;
    /**
     * Only when this is true does bind set a background; otherwise the layout's own background is
     * left as it is.
     */
    private boolean highlightSelection;
    private boolean clickEnabled = true;
    private boolean downloadMode;
    /**
     * -1 means no item is selected.
     */
    private int selectedPosition = -1;
    private OnItemClickListener itemClickListener;
    private OnDownloadListener downloadListener;
    private OnBindListener bindListener;

    public interface OnItemClickListener {
        void onItemClick(StickerData data, int position);
    }

    public interface OnDownloadListener {
        void onDownload(StickerData data, int position);
    }

    public interface OnBindListener {
        void onBind(StickerData data, ViewHolder holder);
    }

    public OverlayAdapter(List<StickerData> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setItems(List<StickerData> items) {
        this.items = items;
    }

    /** Whether a tap moves the selection by itself; otherwise the click listener sets it. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setHighlightSelection(boolean highlightSelection) {
        this.highlightSelection = highlightSelection;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setDownloadMode(boolean downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
    }

    public void setOnBindListener(OnBindListener listener) {
        bindListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Rebinds the old and the new rows, so only their highlight changes.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    /** The pack at position is no longer downloaded, so it leaves this list. */
    public void markDownloaded(int position) {
        // Removes the entry from the shared list and redraws all rows, since every later position
        // shifts down by one.
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StickerData data = items.get(position);
        // Type 0 items carry a drawable id. Other items load from their URL when one is set, and
        // otherwise from their local path.
        if (data.getType() == 0) {
            holder.image.setImageResource(data.resId);
        } else if (data.getUrl() != null) {
            DownloadService.showImage(holder.image, data.getUrl());
        } else {
            // The image's layout-params width is the decode size, so the layout must give the
            // image a fixed width, because the match_parent and wrap_content constants are
            // negative.
            holder.image.setImageBitmap(BitmapLoader.decode(data.path, holder.image.getLayoutParams().width));
        }
        if (holder.name != null) {
            holder.name.setText(data.getFolderName());
        }
        if (highlightSelection) {
            holder.itemView.setBackgroundColor(position == selectedPosition
                    ? context.getColor(R.color.red_main) : Color.TRANSPARENT);
        }
        if (holder.remove != null) {
            // Visibility is set on every bind because recycled holders may have been bound in the
            // other mode.
            holder.remove.setVisibility(downloadMode ? View.VISIBLE : View.GONE);
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (downloadListener != null) {
                        // Both arguments read the adapter position at tap time, so the item and
                        // the position describe the same current entry.
                        downloadListener.onDownload(items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                    }
                }
            });
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (selectable) {
                    setSelectedPosition(position);
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position), position);
                }
            }
        };
        // With clicks disabled the row itself is not clickable, but the action text below still
        // uses the same handler and so still selects and reports.
        holder.itemView.setOnClickListener(clickEnabled ? click : null);
        holder.itemView.setClickable(clickEnabled);
        if (holder.action != null) {
            holder.action.setOnClickListener(click);
        }
        // This runs last, so the listener can override anything bind set, such as the label
        // reached through getActionText.
        if (bindListener != null) {
            bindListener.onBind(data, holder);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView action;
        final ImageView remove;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imv_item_sticker);
            name = (TextView) itemView.findViewById(R.id.txt_item_sticker_name);
            action = (TextView) itemView.findViewById(R.id.txt_item_sticker_action);
            remove = (ImageView) itemView.findViewById(R.id.imv_item_sticker_remove);
        }

        /**
         * Exposes the action label to OnBindListener code outside this package, since the field
         * itself is package-private.
         */
        public TextView getActionText() {
            return action;
        }
    }
}
