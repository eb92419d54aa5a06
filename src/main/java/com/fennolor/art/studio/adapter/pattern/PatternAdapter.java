/*
 * Serves both lists of the frame picker. An Integer item is a drawable id shown with a numbered or
 * "none" label, and a File item is either a frame image or a pack folder shown by its first frame
 * and its name. One position at a time is selected, marked by text colour and background, and taps
 * go to a ClickListener that can be replaced after construction.
 */
package com.fennolor.art.studio.adapter.pattern;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.util.image.BitmapLoader;

import java.io.File;
import java.util.List;

/** Items of the frame and colour lists: a drawable id, a frame file or a pack folder. */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.ViewHolder> {
    interface ClickListener {
        void onClick(int position);
    }

    private final Context context;
    private final List<Object> items;
    /**
     * Package-visible so PatternManager can give the colour list the same colours.
     */
    final int selectedTextColor;
    final int notSelectedTextColor;
    /**
     * Not final, because the colour list is built with null and given its listener afterwards.
     */
    ClickListener listener;
    /**
     * -1 means nothing is selected until setSelected runs.
     */
    private int selected = -1;

    PatternAdapter(Context context, List<Object> items, int selectedTextColor, int notSelectedTextColor,
            ClickListener listener) {
        this.context = context;
        this.items = items;
        this.selectedTextColor = selectedTextColor;
        this.notSelectedTextColor = notSelectedTextColor;
        this.listener = listener;
    }

    void setSelected(int position) {
        int previous = selected;
        selected = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pattern, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = items.get(position);
        int size = context.getResources().getDimensionPixelSize(R.dimen.pattern_item_size);
        if (item instanceof Integer) {
            holder.image.setImageResource((Integer) item);
            // Built-in frames are labelled by their list position, so with the "none" entry at 0
            // the first frame's label is formatted with 1.
            holder.label.setText((Integer) item == R.drawable.no_pattern_frame
                    ? context.getString(R.string.pattern_none) : context.getString(R.string.pattern_frame, position));
        } else {
            File file = (File) item;
            // A pack folder is shown by its first frame, so it must hold at least one image; setup
            // in PatternManager lists only folders that do.
            File thumb = file.isDirectory() ? PatternManager.frames(file).get(0) : file;
            holder.image.setImageBitmap(BitmapLoader.decode(thumb.getAbsolutePath(), size));
            // Only pack folders get a label; single frame files in the colour list show an empty
            // one.
            holder.label.setText(file.isDirectory() ? file.getName() : "");
        }
        holder.label.setTextColor(position == selected ? selectedTextColor : notSelectedTextColor);
        holder.itemView.setBackgroundResource(position == selected ? R.color.red_main : android.R.color.transparent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so it must be set before the list
                // can be tapped.
                listener.onClick(holder.getAdapterPosition());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imv_pattern_item);
            label = (TextView) itemView.findViewById(R.id.txt_pattern_item);
        }
    }
}
