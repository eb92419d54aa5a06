/*
 * Shows one tab of the sticker or frame shop as a vertical list. The "is_frame" argument picks the
 * repository's frame list or sticker list, and "type" picks the filter. OverlayAdapter renders
 * each StickerData, and the bind callback sets the action label from the item's type. On the
 * Downloaded tab, the adapter's download callback removes the item's local folder and resets it to
 * type 1. A looping animation shows whenever the adapter has no items, and clicks are forwarded to
 * the activity that implements StickerActionListener.
 */
package com.fennolor.art.studio.filter;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.StickerRepository;
import com.fennolor.art.studio.sticker.StickerActionListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerFrameBinding;
import com.fennolor.art.studio.widget.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerListFragment extends Fragment {

    private StickerFrameBinding binding;
    private OverlayAdapter adapter;
    private StickerActionListener listener;
    List<StickerData> items;
    private boolean isFrame;
    // tab type: 0 all, 1 downloaded, 2 new, 3 one online category
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached binding means filtering and adapter setup happen only once per fragment
        // instance. Without arguments, no adapter is ever created.
        if (binding == null) {
            binding = android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, container, false);

            if (getArguments() != null) {
                type = getArguments().getInt("type", 0);
                isFrame = getArguments().getBoolean("is_frame", false);

                final List<StickerData> source;

                if (isFrame) {
                    source = StickerRepository.repository.getFrames();
                } else {
                    source = StickerRepository.repository.getStickers();
                }

                items = new ArrayList<>();
                if (type == 0) {
                    // The All tab uses the repository list object itself, not a copy, so changes
                    // made to that list appear on the next refresh.
                    items = source;
                } else if (type == 1) {
                    // item type 2 marks a downloaded item
                    for (StickerData data : source) {
                        if (data.getType() == 2) {
                            items.add(data);
                        }
                    }
                } else if (type == 2) {
                    // The New tab keeps only items whose isEnabled flag is set.
                    items = filterEnabled(source);
                } else if (type == 3) {
                    String onlineType = getArguments().getString("online_type", "");
                    // Items match only when their online type string equals the tab's category
                    // exactly. A type value other than 0 to 3 leaves the empty list.
                    items = filterByOnlineType(source, onlineType);
                }
                adapter = new OverlayAdapter(items, getActivity(), R.layout.item_sticker_shop);

                if (type == 1) {
                    adapter.setDownloadMode(true);
                    adapter.setOnDownloadListener(new OverlayAdapter.OnDownloadListener() {
                        @Override
                        public void onDownload(StickerData data, int position) {
                            // Resolves the item's folder under "/f/" for frames or "/s/" for
                            // stickers, deletes it recursively, then rescans it so media listings
                            // drop the removed files.
                            File pack = AppUtils.createFile(getActivity(), isFrame ? "/f/" + data.getId() : "/s/" + data.getId(), "", false);
                            AppUtils.deleteRecursive(pack.getAbsolutePath());
                            AppUtils.scanMedia(pack);
                            // Setting type 1 moves the item out of the type-2 set, so its label
                            // changes from USE to GET or the watch-video text.
                            data.setType(1);
                            adapter.markDownloaded(position);
                            // Re-checked here because removing the last item must switch to the
                            // empty animation. The host then receives the item id.
                            updateEmptyState();
                            if (listener != null) {
                                listener.onStringEvent(data.getId());
                            }
                        }
                    });
                }

                adapter.setClickEnabled(false);

                adapter.setOnItemClickListener(new OverlayAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(StickerData data, int itemId) {
                        if (listener != null) {
                            listener.addSticker(data, itemId);
                        }
                    }
                });


                adapter.setOnBindListener(new OverlayAdapter.OnBindListener() {
                    @Override
                    public void onBind(StickerData data, OverlayAdapter.ViewHolder holder) {
                        // Type 2 and any type other than 1 show USE. Type 1 shows the watch-video
                        // string when needsWatchVideo is true, otherwise GET.
                        if (data.getType() == 2) {
                            holder.getActionText().setText("USE");
                        } else if (data.getType() == 1) {
                            if (data.needsWatchVideo()) {
                                holder.getActionText().setText(getString(R.string.download_watch_video));
                            } else {
                                holder.getActionText().setText("GET");
                            }
                        } else {
                            holder.getActionText().setText("USE");
                        }
                    }
                });

                // The padding dimension is converted to whole pixels and used as the spacing for
                // the item decoration.
                int m = (int) getResources().getDimension(R.dimen.padding_main_frame_list);

                binding.recyclerView.setHasFixedSize(true);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                binding.recyclerView.addItemDecoration(new SpacingItemDecoration(2, m, false));

                binding.recyclerView.setAdapter(adapter);
                // Called after the adapter is attached, so the item count reflects the filtered
                // list.
                updateEmptyState();
            }
        }
        return binding.getRoot();
    }

    /**
     * Requires the adapter to exist. With items, the empty layout is hidden and the animation
     * stopped. With none, the "em.json" animation loops at 1.8x scale.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            binding.noDataLayout.setVisibility(View.GONE);
            binding.animationView.cancelAnimation();
        } else {
            binding.noDataLayout.setVisibility(View.VISIBLE);
            binding.animationView.setAnimation("em.json");
            binding.animationView.loop(true);
            binding.animationView.setScale(1.8f);
            binding.animationView.playAnimation();
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Rebuilds the list from the repository with only type-2 items and hands it to the adapter.
     * The items field is not reassigned, so getItems keeps returning the list built in
     * onCreateView.
     */
    public void reload() {
        List<StickerData> list;
        if (isFrame) {
            list = StickerRepository.repository.getFrames();
        } else {
            list = StickerRepository.repository.getStickers();
        }

        List<StickerData> result = new ArrayList<>();
        for (StickerData data : list) {
            if (data.getType() == 2) {
                result.add(data);
            }
        }
        adapter.setItems(result);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * The argument is an adapter position. Before the view exists the call does nothing.
     */
    public void refreshItem(int id) {
        if (adapter != null) {
            adapter.notifyItemChanged(id);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private List<StickerData> filterByOnlineType(List<StickerData> source, String type) {
        List<StickerData> result = new ArrayList<>();
        for (StickerData data : source) {
            if (data.getOnlineType().equals(type)) {
                result.add(data);
            }
        }
        return result;
    }

    private List<StickerData> filterEnabled(List<StickerData> source) {
        List<StickerData> result = new ArrayList<>();
        for (StickerData data : source) {
            if (data.isEnabled()) {
                result.add(data);
            }
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (StickerActionListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    /**
     * Never returns null, so callers can pass the result straight on.
     */
    public List<StickerData> getItems() {
        return items == null ? new ArrayList<StickerData>() : items;
    }
}
