/*
 * Builds a tabbed sticker picker in which every tab is a StickerGalleryFragment. Tabs are added in
 * three groups: downloaded folders under the "/s/" storage directory, then the built-in groups,
 * then the custom groups. A running itemIndex gives each tab its id and keeps the stickers list in
 * the same order as the tabs. The "selectedSticker" argument chooses which tab opens first.
 * refresh rebuilds every tab and marks all positions in selectedPositions, so each page reloads
 * its content the next time it is selected.
 */
package com.fennolor.art.studio.filter;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cas.snappy.photo.crown.editor.R;
import com.fennolor.art.studio.data.BuiltinStickers;
import com.fennolor.art.studio.model.StickerItem;
import com.fennolor.art.studio.sticker.CustomStickers;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerGroup;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.StickerRepository;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerFrameFragment extends Fragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter tabAdapter;
    /**
     * Index of the tab whose title matched the requested tab. It is -1 until a match is found and
     * is not reset by later loadTabs calls.
     */
    private int selectedIndex = -1;
    /**
     * Running tab index shared by loadTabs and addStickerItems. It is reset only at the start of
     * loadTabs.
     */
    private int itemIndex = 0;
    /**
     * Same order as the tabs, so stickers.get(i) describes tab i. Downloaded tabs are stored by
     * path and group tabs by their color array.
     */
    private List<StickerItem> stickers;
    /**
     * Tab positions whose pages have to reload the next time they are selected. refresh fills it
     * and onPageSelected empties it one entry at a time.
     */
    private List<Integer> selectedPositions;

    /**
     * Passed as "click_item" to the group tab whose name matches the selected tab. The default is
     * -1.
     */
    private int selectedStickerPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_frame, container, false);

        tabLayout = (SmartTabLayout) view.findViewById(R.id.stl_fragment_sticker_frame);
        viewPager = (ViewPager) view.findViewById(
                R.id.vpg_fragment_sticker_frame);

        String selectedTab = null;

        if (getArguments() != null) {
            // The value is a tab title, and it is compared with decoded folder names and with
            // group names.
            String selectedFolder = getArguments().getString("selectedSticker", null);
            selectedTab = selectedFolder;

            selectedStickerPos = getArguments().getInt("selectedStickerPos", -1);


        }

        selectedPositions = new ArrayList<Integer>();

        loadTabs(selectedTab);

        setupPager();

        return view;
    }

    private void loadTabs(String selectedTab) {

        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems creator = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems(getActivity());
        stickers = new ArrayList<StickerItem>();

        itemIndex = 0;

        File f = AppUtils.getStorageDir(getActivity(), "/s/", "");

        List<String> knownFiles = new ArrayList<>();
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
            // A folder counts only if it is a directory, is known to the repository, and has more
            // than one entry. A folder with a single file is skipped and is also not deleted.
            if (files[i].isDirectory()
                    && isKnownFolder(files[i].getName())
                    && files[i].listFiles().length > 1
                    ) {


                // Folders that fail AppUtils.isValid are deleted together with the sibling file of
                // the same name plus ".dat".
                if (AppUtils.isValid(files[i])) {

                    knownFiles.add(files[i].getName());

                    com.ogaclejapan.smarttablayout.utils.v4.Bundler bundler = new com.ogaclejapan.smarttablayout.utils.v4.Bundler();
                    bundler.putString("path", files[i].getAbsolutePath());
                    stickers.add(new StickerItem(files[i].getAbsolutePath()));
                    bundler.putInt("id", itemIndex);
                    // "%20" in a folder name becomes a space in the tab title, so "Cute%20Cats"
                    // shows and matches as "Cute Cats".
                    String folderName = files[i].getName().replaceAll("%20", " ");
                    bundler.putString("title", folderName);

                    creator.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of(folderName, StickerGalleryFragment.class, bundler.get())
                    );

                    if (selectedTab != null && selectedTab.equals(folderName)) {
                        selectedIndex = itemIndex;
                    }

                    itemIndex++;
                } else {
                    AppUtils.deleteRecursive(files[i].getAbsolutePath());
                    File file = new File(files[i].getAbsolutePath() + ".dat");
                    if (file.exists())
                        file.delete();
                }
            }
        }


        // Built-in groups come after the downloaded folders, and custom groups come last. That
        // order fixes the tab positions.
        addStickerItems(BuiltinStickers.getColorGroups(), BuiltinStickers.getStickerGroups(getActivity()), creator, selectedTab);
        // load custom sticker

        addStickerItems(CustomStickers.getCustomColors(), CustomStickers.getCustomStickers(getActivity()), creator, selectedTab);


        // The adapter uses the activity's fragment manager, not this fragment's child manager.
        tabAdapter = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(getActivity().getFragmentManager(),
                creator);

    }

    /**
     * With no repository or no sticker list, every folder counts as known. Otherwise a folder
     * counts only if some StickerData has exactly that folder name.
     */
    private boolean isKnownFolder(String name) {
        if (StickerRepository.repository != null && StickerRepository.repository.getStickers() != null) {
            for (StickerData item : StickerRepository.repository.getStickers()) {
                if (item.getFolderName().equals(name)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }

    }

    int currentPage;
    /**
     * names is indexed in step with colors, so it must have at least as many entries. Only the tab
     * whose name matches selectedTab receives "click_item", and dark-theme groups also get a
     * background color.
     */
    private void addStickerItems(int[][] colors, StickerGroup[] names, com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems creator, String selectedTab) {
        if (colors != null) {

            for (int i = 0; i < colors.length; i++) {

                com.ogaclejapan.smarttablayout.utils.v4.Bundler bundler = new com.ogaclejapan.smarttablayout.utils.v4.Bundler();

                    bundler.putIntArray("sticker_list", colors[i]);
                    stickers.add(new StickerItem(colors[i]));


                bundler.putInt("id", itemIndex);

                if (selectedTab != null && selectedTab.equals(names[i].name)) {
                    selectedIndex = itemIndex;
                    bundler.putInt("click_item", selectedStickerPos);
                }


                if(names[i].isDarkTheme()) {
                    int bgColor = ContextCompat.getColor(getActivity(), R.color.sticker_background_dark_theme);
                    bundler.putInt("bg_color", bgColor);
                }
                creator.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of(names[i].name, StickerGalleryFragment.class, bundler.get()));


                itemIndex++;
            }
        }
    }

    private void setupPager() {
        viewPager.setAdapter(tabAdapter);
        tabLayout.setViewPager(viewPager);
        // Only positive indices move the pager. A match at 0 already lines up with the pager's
        // default first page.
        if (selectedIndex > 0) {
            viewPager.setCurrentItem(selectedIndex);
        }
        // currentPage is brought in line with the page shown after each setup.
        currentPage = viewPager.getCurrentItem();

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // check if any content changed
                StickerFrameFragment.this.onPageSelected(position);
            }
        });

    }

    /**
     * Reloads a marked page once, either from its folder path or, when the path is null or empty,
     * from its color array. Afterwards the page is unmarked and currentPage is updated.
     */
    private void onPageSelected(int position) {

        if (selectedPositions.contains(position)) {
            // reload the page if it was marked for refresh
            selectedPositions.remove((Integer) position);
            // getPage can return null for a page the adapter has not created yet. The position is
            // still removed from the marked set.
            StickerGalleryFragment picker = (StickerGalleryFragment) tabAdapter.getPage(position);
            if (picker != null) {
                StickerItem item = stickers.get(position);
                if (item.getPath() != null && !item.getPath().equals("")) {
                    picker.loadFiles(item.getPath(), "");
                } else {
                    picker.loadStickers(item.getColors());
                }
                picker.refresh();
            }
        }

        currentPage = position;

    }

    public void refresh() {

        int position = viewPager.getCurrentItem();
        // The title of the current tab is used to find the same tab again after the rebuild.
        String title = tabAdapter.getPageTitle(position).toString();
        loadTabs(title);

        // The tab strip's scroll offsets are saved before the rebuild and restored after the next
        // layout.
        final int sy = tabLayout.getScrollY();
        final int sx = tabLayout.getScrollX();

        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself so it runs only once. Versions before Jelly Bean
                    // use the older method name.
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Every tab is marked for reload, skipping positions that are already in the list,
                // so no duplicates are added.
                for (int i = 0; i < tabAdapter.getCount(); i++) {
                    if (selectedPositions.contains(i)) continue;

                    selectedPositions.add(i);
                }

                // No page-change event fires for the page already showing, so in that case the
                // reload is called directly. A jump to another page without animation lets the
                // listener reload it instead.
                if (viewPager.getCurrentItem() == currentPage) {
                    onPageSelected(currentPage);
                }
                else {
                    viewPager.setCurrentItem(currentPage, false);
                }
                tabLayout.scrollTo(sx, sy);
            }
        });
        setupPager();
    }

    public void clearSelection() {

    }

    /**
     * Selects the first tab whose title equals tab exactly. A null or empty value, or a title with
     * no match, leaves the current page unchanged.
     */
    public void selectTab(String tab) {
        if (tab == null || tab.equals("")) {
            return; // not to be selected
        }

        for (int i = 0; i < tabAdapter.getCount(); i++) {
            if (tab.equals(tabAdapter.getPageTitle(i).toString())) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}
