// Stand-in for the support library's LinearLayoutManager: the orientation of a RecyclerView list.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    int orientation = VERTICAL;
    RecyclerView recycler;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Ignores reverseLayout, unlike the library, which lays items out from the end when it is
     * true.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    int spanCount() {
        return 1;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (recycler != null) {
            recycler.rebuild();
        }
    }

    public void scrollToPosition(final int position) {
        if (recycler == null) {
            return;
        }
        recycler.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                if (holder != null && recycler.scroller != null) {
                    View item = holder.itemView;
                    View line = spanCount() > 1 ? (View) item.getParent() : item;
                    recycler.scroller.scrollTo(line.getLeft(), line.getTop());
                }
            }
        });
    }
}
