// Stand-in for the support library's ViewPager: shows the adapter's current page, switches pages
// on request and tells its listeners. Pages are made when first shown and kept until the adapter
// changes.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    /** OnPageChangeListener: a(int) selected, a(int, float, int) scrolled, b(int) scroll state. */
    public interface f {
        void a(int position);

        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int state);
    }

    private PagerAdapter adapter;
    private int current;
    private final SparseArray<Object> pages = new SparseArray<>();
    private final List<f> listeners = new ArrayList<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        destroyPages();
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.pager = this;
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        a(item, true);
    }

    /** setCurrentItem(item, smoothScroll) */
    public void a(int item, boolean smoothScroll) {
        if (adapter == null || adapter.b() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        if (changed) {
            for (f listener : new ArrayList<>(listeners)) {
                listener.a(item);
            }
        }
    }

    /** addOnPageChangeListener */
    public void a(f listener) {
        listeners.add(listener);
    }

    void dataSetChanged() {
        destroyPages();
        populate();
    }

    private void destroyPages() {
        if (adapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                adapter.a(this, pages.keyAt(i), pages.valueAt(i));
            }
        }
        // each adapter removes its own page views; a fragment page's view leaves with its detach
        pages.clear();
    }

    private void populate() {
        int count = adapter.b();
        if (count == 0) {
            return;
        }
        current = Math.min(current, count - 1);
        if (pages.get(current) == null) {
            pages.put(current, adapter.a(this, current));
        }
        showCurrent();
    }

    private void showCurrent() {
        Object page = adapter == null ? null : pages.get(current);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(page != null && adapter.a(child, page) ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrent();
    }
}
