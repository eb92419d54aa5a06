/*
 * Shows stickers in a grid of item_sticker_gallery cells, loading type 0 stickers from drawable
 * ids and the rest from their file path. A tap passes the sticker and its current position to
 * StickerActionListener.addSticker. setItems swaps the list without notifying, so the caller must
 * refresh the adapter.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.sticker.StickerActionListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.util.image.BitmapLoader;

import java.util.List;

/** A grid of stickers; a tap hands the sticker to the listener. */
public class StickerGalleryAdapter extends RecyclerView.Adapter<StickerGalleryAdapter.ViewHolder> {
    private final Context context;
    private List<StickerData> items;
    private StickerActionListener listener;

    public StickerGalleryAdapter(List<StickerData> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(StickerActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<StickerData> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StickerData sticker = items.get(position);
        if (sticker.getType() == 0) {
            holder.image.setImageResource(sticker.resId);
        } else {
            // Non-drawable stickers are decoded from file on each bind, at the grid cell size.
            int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_gllery_grid_item_image_size);
            holder.image.setImageBitmap(BitmapLoader.decode(sticker.path, size));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Both arguments read the live adapter position at tap time, so they refer to
                    // the same current item.
                    listener.addSticker(items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imv_sticker_gallery_item);
        }
    }
}
