/*
 * Supplies ViewPager pages that preview shop packs. Each page loads the pack thumbnail from its
 * URL, names it with the frame or sticker pack string depending on isFrame, and labels its button
 * by the pack's state. Both buttons forward to the ClickListener, which decides what a tap does.
 * The tag lets the host find a live page; for example, "preview2" is the third pack.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.download.DownloadService;
import com.fennolor.art.studio.sticker.StickerData;

import java.util.List;

/**
 * One preview page per shop pack, tagged "preview" + its position, with the pack's thumbnail, its
 * name, a GET / USE button and a back button.
 */
public class ThumbnailAdapter extends PagerAdapter {
    private final Context context;
    private final List<StickerData> items;
    private final boolean isFrame;
    private ClickListener listener;

    public interface ClickListener {
        void onBackClick(View view);

        void onItemClick(View view, StickerData item, int position);
    }

    public ThumbnailAdapter(Context context, List<StickerData> items, boolean isFrame) {
        this.context = context;
        this.items = items;
        this.isFrame = isFrame;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final StickerData item = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_preview_thumbnail, container, false);
        page.setTag("preview" + position);
        DownloadService.showImage((ImageView) page.findViewById(R.id.imv_preview_thumb), item.getUrl());
        ((TextView) page.findViewById(R.id.txt_preview_name)).setText(context.getString(
                isFrame ? R.string.frame_pack_name : R.string.sticker_pack_name, item.getFolderName()));
        TextView download = (TextView) page.findViewById(R.id.txt_preview_download);
        // The type check comes first, so needsWatchVideo is consulted only for type 1 packs.
        if (item.getType() != 1) {
            download.setText("USE");
        } else if (item.needsWatchVideo()) {
            download.setText(R.string.download_watch_video);
        } else {
            download.setText("GET");
        }
        // The label is set only here, when the page is created, so after a pack changes state the
        // host must edit the page (found by its tag) or rebuild it.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, item, position);
                }
            }
        });
        page.findViewById(R.id.imv_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackClick(view);
                }
            }
        });
        // The page is added to the container and returned as its own key, which matches
        // isViewFromObject.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
