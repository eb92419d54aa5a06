/*
 * Data binding class for the sticker frame layout; it looks up its four views once and has no
 * variables to bind. The constructor maps views by id into a four-slot array. The dirty flag only
 * tracks whether a rebind is pending: invalidateAll() sets it and requests a rebind, and
 * executeBindings() clears it.
 */
package com.fennolor.art.studio.sticker;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import cas.snappy.photo.crown.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class StickerFrameBinding extends ViewDataBinding
{
    private static final ViewDataBinding.IncludedLayouts includes = null;
    // view id -> index in the bindings array
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    public final LottieAnimationView animationView;
    private final RelativeLayout rootLayout;
    public final RecyclerView recyclerView;
    public final RelativeLayout noDataLayout;
    /**
     * Starts at -1 (all bits set) until the constructor's invalidateAll() replaces it with 1.
     */
    private long dirtyFlags = -1;

    static
    {
        viewIdMap.put(R.id.rcv_fragment_sticker_frame_pager, 1);
        viewIdMap.put(R.id.rlt_fragment_sticker_no_data, 2);
        viewIdMap.put(R.id.lav_fragment_sticker_frame_no_data, 3);
    }

    public StickerFrameBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        // Four slots: 0 root layout, 1 recycler, 2 no-data layout, 3 animation view, matching the
        // casts below.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewIdMap);
        this.animationView = (LottieAnimationView) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.noDataLayout = (RelativeLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings()
    {
        synchronized (this)
        {
            // Reading and clearing under the lock makes hasPendingBindings() return false until the next
            // invalidateAll.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
