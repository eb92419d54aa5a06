// Stand-in for the support library's GridLayoutManager: a vertical RecyclerView grid of spanCount
// columns that can report and restore its scroll position.
package android.support.v7.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A span count below 1 becomes 1 here, unlike the library, which throws
        // IllegalArgumentException.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    int spanCount() {
        return spanCount;
    }

    /** The first item of the first row that shows; -1 while there is no item. */
    public int findFirstVisibleItemPosition() {
        if (recycler == null || recycler.scroller == null) {
            return -1;
        }
        int top = recycler.scroller.getScrollY();
        for (int position = 0; recycler.findViewHolderForAdapterPosition(position) != null; position += spanCount) {
            View row = (View) recycler.findViewHolderForAdapterPosition(position).itemView.getParent();
            if (row.getBottom() > top) {
                return position;
            }
        }
        return -1;
    }

    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putInt("scrollY", recycler == null || recycler.scroller == null ? 0 : recycler.scroller.getScrollY());
        return state;
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (recycler != null && recycler.scroller != null && state instanceof Bundle) {
            recycler.scroller.scrollTo(0, ((Bundle) state).getInt("scrollY"));
        }
    }
}
