/*
 * Binds a list of ImageItem paths to grid cells inflated from item_gallery, decoding each file on
 * bind at the gallery item dimension. The list is held by reference, so the owner edits it and
 * calls refresh to redraw.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.util.image.BitmapLoader;

import java.util.List;

/** The grid of saved pictures; a tap reports the picture's position. */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private final Context context;
    private final List<ImageItem> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public GalleryAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every row; call it after changing the list passed to the constructor.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The dimension is read and the file decoded on every bind, on the thread that binds.
        int size = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_size);
        holder.image.setImageBitmap(BitmapLoader.decode(items.get(position).getPath(), size));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The adapter position is taken at tap time, and it is
                    // RecyclerView.NO_POSITION (-1) if the item was removed meanwhile.
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imv_gallery_item);
        }
    }
}
