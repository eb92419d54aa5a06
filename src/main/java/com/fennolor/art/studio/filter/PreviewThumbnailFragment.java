/*
 * Shows a swipeable preview of StickerData items with left and right arrows that hide at either
 * end. The list comes through a static field set by newInstance, not through the bundle. A click
 * on a type-1 item downloads it, and for locked items a rewarded ad may be shown first. Any other
 * click is passed to the host's StickerActionListener. In the rewarded path, the item is parked in
 * pendingItem, onRewarded sets adShown, and onRewardedVideoAdClosed then runs the download without
 * a follow-up interstitial. After a successful download, the item's type becomes 2, its page label
 * reads "USE", and the host is notified.
 */
package com.fennolor.art.studio.filter;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;
import com.fennolor.art.studio.adapter.ThumbnailAdapter;
import com.fennolor.art.studio.download.FileDownloader;
import com.fennolor.art.studio.sticker.StickerActionListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.util.AdManager;
import com.fennolor.art.studio.util.AdUnits;
import com.fennolor.art.studio.util.image.BitmapLoader;

import java.util.List;

public class PreviewThumbnailFragment extends Fragment implements com.google.android.gms.ads.reward.RewardedVideoAdListener {


    private ViewPager pager;
    private ThumbnailAdapter adapter;
    private StickerActionListener listener;
    /**
     * Static, so every instance shares it and the most recent newInstance call decides which list
     * is shown.
     */
    private static List<StickerData> previewList;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private FileDownloader stickerLoader;
    private boolean isFrame;
    /**
     * Counts rewarded-ad load failures. A reload is requested only while the count is below 20, so
     * after twenty failures the counter keeps rising but nothing reloads.
     */
    int adCounter = 0;

    public static PreviewThumbnailFragment newInstance(List<StickerData> items, int pos, boolean is_frame) {
        Bundle arg = new Bundle();
        arg.putInt("position", pos);
        arg.putBoolean("is_frame", is_frame);
        previewList = items;
        PreviewThumbnailFragment fragment = new PreviewThumbnailFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);

        int position = 0;

        Bundle arg = getArguments();
        if (arg != null) {

            position = arg.getInt("position");

        }

        stickerLoader = new FileDownloader(getActivity());
        // Unlike position above, this reads getArguments() without a null check.
        isFrame = getArguments().getBoolean("is_frame", false);

        // This fragment becomes the AdManager listener, and onDestroy clears it again.
        AdManager.getInstance(getActivity()).setListener(this);

        adapter = new ThumbnailAdapter(getActivity(), previewList, isFrame);
        adapter.setClickListener(new PreviewItemListener());

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
        // The interstitial is loaded here so it can be ready by the time a download succeeds.
        interstitialAd.setAdUnitId(AdUnits.getBannerUnitId(getActivity()));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

        final View leftView = view.findViewById(R.id.imv_preview_arrow_left);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow listeners read pager, which is assigned further down. That works
                // because clicks can only happen after onCreateView has returned.
                if (pager.getCurrentItem() > 0)
                pager.setCurrentItem(pager.getCurrentItem()-1);
            }
        });

        final View rightView = view.findViewById(R.id.imv_preview_arrow_right);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow stops at the last page, adapter.getCount() - 1.
                if (pager.getCurrentItem() < adapter.getCount()-1)
                pager.setCurrentItem(pager.getCurrentItem()+1);
            }
        });

        pager = (ViewPager) view.findViewById(
                R.id.vpg_preview_img);

        pager.setAdapter(adapter);
        pager.setCurrentItem(position);

        // Arrows are set for the starting page by hand because the page listener is added only
        // after setCurrentItem.
        updateArrows(position, leftView, rightView);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateArrows(position, leftView, rightView);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return view;
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last. With a single item,
     * both are hidden at position 0.
     */
    private void updateArrows(int position, View leftView, View rightView) {
        if (position == 0) {
            leftView.setVisibility(View.INVISIBLE);
        } else {
            leftView.setVisibility(View.VISIBLE);
        }

        if (position == adapter.getCount() - 1) {
            rightView.setVisibility(View.INVISIBLE);
        } else {
            rightView.setVisibility(View.VISIBLE);
        }
    }

    public void close() {
        getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }



    class PreviewItemListener implements ThumbnailAdapter.ClickListener {
        @Override
        public void onBackClick(View view) {

            close();

        }

        @Override
        public void onItemClick(View view, final StickerData item, final int position) {

            // Only items whose type is 1 go through the download path. Items of every other type
            // go straight to the host listener.
            if (item.getType() == 1) {
                // The ad path is taken only for locked items and only when AdManager already holds
                // an ad object.
                if (item.isLocked() && AdManager.getInstance(getActivity()).getAd() != null) {

                    // The download is deferred: item and position are saved and run from onRewardedVideoAdClosed() once
                    // the ad has been shown. adShown is cleared so only this showing counts.
                    if (AdManager.getInstance(getActivity()).isAdReady()) {
                        pendingItem = item;
                        pendingPosition = position;
                        adShown = false;

                        AdManager.getInstance(getActivity()).showAd();

                    }
                    else {

                        // If the ad is not ready, a reload is requested and the item downloads at
                        // once, followed by the interstitial.
                        AdManager.getInstance(getActivity()).loadAd();
                        downloadPreview(item, position, true);
                    }

                }
                else {

                    downloadPreview(item, position, true);
                }


            } else {
                if (listener != null) {
                    listener.addSticker(item, position);

                }
            }
        }

    }

    /**
     * Downloads the item's file into its folder. On success it marks the item as type 2, relabels
     * the matching page and notifies the host. showAd chooses whether the interstitial follows.
     */
    private void downloadPreview(final StickerData item, final int position, final boolean showAd) {



        FileDownloader.DownloadCallback cb =  new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(List<String> arg) {
                    // update status
                    item.setType(2);

                    // The lookup relies on the adapter tagging each page "preview" plus its
                    // position. If that page view is not currently created, the label is left
                    // alone.
                    View v = pager.findViewWithTag("preview"+position);
                    if (v != null) {
                        TextView tvDownload = (TextView) v.findViewById(R.id.txt_preview_download);
                        if (tvDownload != null) {
                            tvDownload.setText("USE");
                        }
                    }
                    if (listener != null) {
                        listener.onIntEvent(position);
                    }

                    // false when called from onRewardedVideoAdClosed(), so the user does not see a second ad after the
                    // one that unlocked the item.
                    if (showAd) {


                        // The interstitial is passed to BitmapLoader.load together with the key
                        // "PREVIEW_THUMB". Its completion callback does nothing.
                        BitmapLoader.load(new BitmapLoader.LoadCallback() {
                            @Override
                            public void onLoaded() {

                            }
                        }, interstitialAd, getActivity(), "PREVIEW_THUMB");
                    }

                }

                // Errors are ignored, so the item keeps type 1 and can be clicked again.
                @Override
                public void onError() {

                }
            };

        if (isFrame) {
            stickerLoader.download(getActivity(), item.getUrl(), item.getFileName(), item.getFolderName(), item.getFolderName(), cb
                    , true);
        }
        else {
            stickerLoader.download(getActivity(), item.getUrl(), item.getFileName(), item.getFolderName(), item.getFolderName(), cb, false);
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity has to implement StickerActionListener. If it does not, listener
            // stays null and clicks on items other than type 1 do nothing.
            listener = (StickerActionListener) context;

        } catch (ClassCastException cce) {

        }

    }


    /**
     * Set just before a rewarded ad is shown and read when the ad closes. Nothing clears it after
     * the download.
     */
    private StickerData pendingItem;
    private int pendingPosition;
    private boolean adShown;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from the shared AdManager so it stops calling back into a destroyed fragment.
        AdManager.getInstance(getActivity()).setListener(null);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A fresh ad is requested on every close, whether or not a reward was earned.
        AdManager.getInstance(getActivity()).loadAd();
        // The pending download runs only if onRewarded(...) marked the ad as shown. Otherwise only a reload
        // happens.
        if (adShown) {
            adShown = false;
            if (pendingItem != null) {
                downloadPreview(pendingItem, pendingPosition, false);
            }
        }
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
        adShown = true;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Retries the load on each failure until the retry limit is reached.
        if (adCounter < 20) {
            AdManager.getInstance(getActivity()).loadAd();
        }
        adCounter++;
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }
}
