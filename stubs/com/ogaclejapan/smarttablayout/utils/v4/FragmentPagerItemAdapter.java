// Stand-in for the SmartTabLayout utils-v4 library's FragmentPagerItemAdapter: each page is a
// fragment, added to the pager through the fragment manager and detached when the pager drops it.
// A page fragment already in the manager under the pager's tag is attached again rather than made
// anew.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Framework fragments and one commit per page here, whereas the library's adapter uses support
 * fragments, holds a page's transactions until finishUpdate, and marks the current page with
 * setUserVisibleHint and setMenuVisibility, which this class never does.
 */
public class FragmentPagerItemAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private final FragmentPagerItems pages;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentPagerItemAdapter(FragmentManager manager, FragmentPagerItems pages) {
        this.manager = manager;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            manager.beginTransaction().attach(fragment).commitAllowingStateLoss();
        } else {
            fragment = pages.get(position).instantiate(pages.context);
            manager.beginTransaction().add(container.getId(), fragment, tag).commitAllowingStateLoss();
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.beginTransaction().detach((Fragment) object).commitAllowingStateLoss();
        fragments.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    /** The fragment of a page the pager has made, else null. */
    public Fragment getPage(int position) {
        return fragments.get(position);
    }
}
