// Stand-in for the support library's PagerAdapter, under the short names the app calls.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    ViewPager pager;

    /** getCount */
    public abstract int b();

    /** instantiateItem */
    public abstract Object a(ViewGroup container, int position);

    /** destroyItem */
    public abstract void a(ViewGroup container, int position, Object object);

    /** isViewFromObject */
    public abstract boolean a(View view, Object object);

    /** getPageTitle */
    public CharSequence c(int position) {
        return null;
    }

    /** notifyDataSetChanged */
    public void c() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }
}
