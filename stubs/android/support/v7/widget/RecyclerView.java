// Stand-in for the support library's RecyclerView. A plain scrolling list or grid: it creates and
// binds a view for every item of its adapter (no recycling) and rebinds on the change calls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    private Adapter adapter;
    private LinearLayoutManager layout;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    FrameLayout scroller;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        this.layout = layout;
        layout.recycler = this;
        rebuild();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recycler = this;
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setHasFixedSize(boolean fixed) {
    }

    /**
     * Drops the animator, so item changes never animate, unlike the library.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    /** The adapter position of an item view, or -1. */
    public int getChildAdapterPosition(View view) {
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).itemView == view) {
                return i;
            }
        }
        return -1;
    }

    /** The holder of the item at an adapter position, or null. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        holders.clear();
        if (adapter == null || layout == null) {
            return;
        }
        boolean vertical = layout.orientation == LinearLayoutManager.VERTICAL;
        scroller = vertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        scroller.addView(list);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int span = layout.spanCount();
        LinearLayout row = null;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewGroup parent = list;
            if (span > 1) {
                if (position % span == 0) {
                    row = new LinearLayout(getContext());
                    row.setWeightSum(span);
                    list.addView(row, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                parent = row;
            }
            // Every item gets its own holder with view type 0, unlike the library, which asks
            // getItemViewType and recycles holders for only the items on screen.
            ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            holders.add(holder);
            LinearLayout.LayoutParams params = span > 1
                    ? new LinearLayout.LayoutParams(0, holder.itemView.getLayoutParams() == null
                    ? LinearLayout.LayoutParams.WRAP_CONTENT : holder.itemView.getLayoutParams().height, 1)
                    : new LinearLayout.LayoutParams(holder.itemView.getLayoutParams() == null
                    ? LinearLayout.LayoutParams.WRAP_CONTENT : holder.itemView.getLayoutParams().width,
                    holder.itemView.getLayoutParams() == null
                    ? LinearLayout.LayoutParams.WRAP_CONTENT : holder.itemView.getLayoutParams().height);
            parent.addView(holder.itemView, params);
        }
        for (int position = 0; position < holders.size(); position++) {
            View view = holders.get(position).itemView;
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                decoration.getItemOffsets(offsets, view, this);
            }
            ((LinearLayout.LayoutParams) view.getLayoutParams())
                    .setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
            bind(position);
        }
    }

    @SuppressWarnings("unchecked")
    void bind(int position) {
        if (position >= 0 && position < holders.size()) {
            holders.get(position).position = position;
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recycler;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /**
         * Rebuilds and rebinds every item at once, unlike the library, which waits for the next
         * layout pass.
         */
        public final void notifyDataSetChanged() {
            if (recycler != null) {
                recycler.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            if (recycler != null) {
                recycler.bind(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class ItemDecoration {
        public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent);
    }

    public abstract static class ItemAnimator {
    }
}
