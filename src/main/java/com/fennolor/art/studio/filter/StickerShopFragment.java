/*
 * Hosts the sticker or frame shop as a header, a tab strip over a ViewPager, and a banner ad.
 * setupTabs builds one StickerListFragment page per tab in a fixed order: All, New, one per online
 * category, and Downloaded last. setupViewPager tracks the selected page. On selection it reloads
 * the Downloaded tab and refreshes any other tab that markPages queued in pendingPages. Preview,
 * item refresh and back handling all act on the tab at currentPage. The ad view follows the
 * fragment's pause, resume and destroy calls.
 */
package com.fennolor.art.studio.filter;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.util.StickerRepository;
import com.fennolor.art.studio.helper.FragmentLauncher;
import com.fennolor.art.studio.util.AdUnits;
import com.google.android.gms.ads.AdView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

public class StickerShopFragment extends Fragment {

    private FragmentPagerItemAdapter pagerAdapter;

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    private int currentPage = 0;
    private ShopListener listener;

    private List<Integer> pendingPages;
    private boolean isFrameShop;
    private AdView adView;

    /**
     * The boolean is stored as "shop_type", which onCreateView reads to pick frame or sticker
     * mode.
     */
    public static StickerShopFragment newInstance(boolean isFrame) {
        Bundle args = new Bundle();
        args.putBoolean("shop_type", isFrame);

        StickerShopFragment fragment = new StickerShopFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_shop, container, false);

        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.stl_fragment_sticker_shop);
        viewPager = (ViewPager) rootView.findViewById(R.id.vpg_fragment_sticker_shop);

        // Without arguments the shop defaults to stickers and the header text is left unchanged.
        isFrameShop = false;

        if (getArguments() != null) {
            isFrameShop = getArguments().getBoolean("shop_type");
            TextView textView = (TextView) rootView.findViewById(R.id.txt_fragment_shop_header);
            if (isFrameShop) {
                textView.setText(getString(R.string.frame_shop_header));
            } else {
                textView.setText(getString(R.string.sticker_shop_header));
            }
        }

        ImageButton close = (ImageButton) rootView.findViewById(R.id.imb_shop_fragment_header_back);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        // Must precede setupViewPager, which attaches pagerAdapter and reads pendingPages; both
        // are created only in setupTabs.
        setupTabs(isFrameShop);
        setupViewPager();


        // A new banner is created on every onCreateView, sized as a smart banner, added to the
        // shop's container and loaded at once.
        adView = new AdView(getActivity());

        adView.setAdUnitId(AdUnits.getBannerUnitId(getActivity()));
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);


        FrameLayout adContainer = (FrameLayout) rootView.findViewById(R.id.fml_shop_fragment);
        adContainer.addView(adView);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);


        return rootView;
    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy so the banner releases its content.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    public void showPreview(int seletedItem) {
        openPreview(seletedItem);
    }

    /**
     * Example: with two categories there are five tabs, so indexes 0 to 3 are queued and index 4,
     * Downloaded, is excluded because it reloads on every selection. A non-null pagerAdapter
     * implies pendingPages was also created.
     */
    public void markPages(String type) {
        if (pagerAdapter != null) {
            // every tab except the last ("Downloaded") gets refreshed when next selected
            for (int pageIndex = 0; pageIndex < pagerAdapter.getCount() - 1; pageIndex++) {
                if (!pendingPages.contains(pageIndex)) {
                    pendingPages.add(pageIndex);
                }
            }
        }
    }

    /**
     * The tab used is the one at currentPage; the argument is an item position inside that tab's
     * list.
     */
    public void refreshPage(int position) {
        if (pagerAdapter != null) {
            StickerListFragment fragment = (StickerListFragment) pagerAdapter.getPage(currentPage);
            if (fragment != null) {
                fragment.refreshItem(position);
            }
        }
    }

    private void openPreview(int seletedItem) {
        if (pagerAdapter != null) {
            // The null check skips the call when the adapter has no fragment for that page.
            StickerListFragment fragment = (StickerListFragment) pagerAdapter.getPage(currentPage);
            if (fragment != null) {

                // The preview receives the current tab's whole item list plus the selected index,
                // and is shown in the preview container.
                FragmentLauncher.launchPreview(getActivity(), R.id.fml_preview_thumb_fragment, fragment.getItems(), seletedItem, isFrameShop);
            }
        }
    }

    public void setListener(ShopListener listener) {
        this.listener = listener;
    }


    /**
     * Bundle keys match those StickerListFragment reads, and the tab type values are 0 All, 2 New,
     * 3 category, 1 Downloaded. Adding Downloaded last is what markPages relies on.
     */
    private void setupTabs(boolean isFrame) {
        pendingPages = new ArrayList<>();
        FragmentPagerItems adapter = new FragmentPagerItems(getActivity());

        final Bundler bundler = new Bundler();
        bundler.putInt("type", 0);
        bundler.putBoolean("is_frame", isFrame);

        adapter.add(FragmentPagerItem.of("All ", StickerListFragment.class, bundler.get()));
        adapter.add(FragmentPagerItem.of("New ", StickerListFragment.class, new Bundler().putInt("type", 2).putBoolean("is_frame", isFrame).get()));

        List<String> types;
        if (isFrame) {
            types = StickerRepository.repository.getFrameTypes();
        } else {
            types = StickerRepository.repository.getStickerTypes();
        }

        for (String type : types) {
            adapter.add(FragmentPagerItem.of(type, StickerListFragment.class, new Bundler().putInt("type", 3).putString("online_type", type).putBoolean("is_frame", isFrame).get()));
        }
        adapter.add(FragmentPagerItem.of("Downloaded ", StickerListFragment.class, new Bundler().putInt("type", 1).putBoolean("is_frame", isFrame).get()));

        // Pages are managed by the activity's fragment manager, not this fragment's child manager.
        pagerAdapter = new FragmentPagerItemAdapter(getActivity().getFragmentManager(), adapter);
    }

    private void setupViewPager() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // Updated first, so refreshPage and openPreview act on the newly shown tab.
                currentPage = index;
                StickerListFragment fragment = (StickerListFragment) pagerAdapter.getPage(index);
                if (fragment != null) {
                    if (fragment.getType() == 1) {
                        fragment.reload();
                    } else if (pendingPages.contains(index)) {
                        // Integer.valueOf makes this remove the matching value; passing the int
                        // would call List.remove(int) and remove by position instead.
                        pendingPages.remove(Integer.valueOf(index));
                        fragment.refresh();
                    }
                }
            }
        });
    }

    public interface ShopListener {
        void onBack();
    }


    /**
     * Returns true when the back press was consumed. A visible preview is closed first. Otherwise
     * the listener is told to go back, and false means neither was available.
     */
    public boolean handleBack() {
        PreviewThumbnailFragment previewFragment = FragmentLauncher.getActivePreview(getActivity());
        if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.close();
            return true;
        }
        if (listener != null) {
            listener.onBack();
            return true;
        }
        return false;
    }
}
