// Stand-in for SmartTabLayout's FragmentPagerItemAdapter: each page is a fragment, added to the
// pager through the fragment manager and detached when the pager drops it. A page fragment already
// in the manager under the pager's tag is attached again rather than made anew.
package com.ogaclejapan.smarttablayout.a.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class c_2 extends PagerAdapter {
    private final FragmentManager manager;
    private final d_2 pages;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public c_2(FragmentManager manager, d_2 pages) {
        this.manager = manager;
        this.pages = pages;
    }

    @Override
    public int b() {
        return pages.size();
    }

    @Override
    public Object a(ViewGroup container, int position) {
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
    public void a(ViewGroup container, int position, Object object) {
        manager.beginTransaction().detach((Fragment) object).commitAllowingStateLoss();
        fragments.remove(position);
    }

    @Override
    public boolean a(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public CharSequence c(int position) {
        return pages.get(position).title;
    }

    /** getPage: the fragment of a page the pager has made, else null. */
    public Fragment e(int position) {
        return fragments.get(position);
    }
}
