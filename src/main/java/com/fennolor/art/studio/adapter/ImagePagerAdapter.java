/*
 * Builds one full-screen ImageView per saved picture for a ViewPager, decoding the file each time
 * the pager creates a page and removing the view when the pager drops it. The tap and long-press
 * listeners report the page's position to a single ItemListener.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.util.image.BitmapLoader;

import java.util.ArrayList;

/** Full-screen pages of saved pictures; a tap or a long press reports the page's position. */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<ImageItem> items;
    private ItemListener listener;

    public interface ItemListener {
        void onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The longer screen side is the decode size; for example, 1920 on a 1080x1920 screen.
        int size = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        image.setImageBitmap(BitmapLoader.decode(items.get(position).getPath(), size));
        // The position is captured when the page is created, since a pager page is not rebound the
        // way a RecyclerView row is.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(view, position);
                }
                // Returning true consumes the long press.
                return true;
            }
        });
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }
}
