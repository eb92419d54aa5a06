// Stand-in for the SmartTabLayout utils-v4 library's FragmentPagerItemAdapter: each page is a
// fragment, added to the pager through the fragment manager and detached when the pager drops it.
// A page fragment already in the manager under the pager's tag is attached again rather than made
// anew.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class FragmentPagerItemAdapter extends PagerAdapter {
    private final n manager;
    private final FragmentPagerItems pages;
    private final SparseArray<i> fragments = new SparseArray<>();

    public FragmentPagerItemAdapter(n manager, FragmentPagerItems pages) {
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
        i fragment = manager.a(tag);
        if (fragment != null) {
            manager.a().f(fragment).d();
        } else {
            fragment = pages.get(position).instantiate(pages.context);
            manager.a().a(container.getId(), fragment, tag).d();
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.a().e((i) object).d();
        fragments.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((i) object).getView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    /** The fragment of a page the pager has made, else null. */
    public i getPage(int position) {
        return fragments.get(position);
    }
}
