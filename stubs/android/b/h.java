// Stand-in for the data binding library's ViewDataBinding, under the short names the app's
// binding classes call: it maps the views of an inflated layout to binding slots.
package android.b;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class h {
    /** IncludedLayouts: the layouts included by a binding's layout. */
    public static class b_2 {
    }

    private final View root;

    protected h(e bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /**
     * mapBindings: slot 0 holds the root, and each view whose id is in viewIds goes into the slot
     * that viewIds gives it.
     */
    protected static Object[] a(e bindingComponent, View root, int numBindings, b_2 includes,
            SparseIntArray viewIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        map(root, bindings, viewIds);
        return bindings;
    }

    private static void map(View view, Object[] bindings, SparseIntArray viewIds) {
        int index = viewIds.get(view.getId(), -1);
        if (index > 0) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                map(group.getChildAt(i), bindings, viewIds);
            }
        }
    }

    /** setRootTag */
    protected void a(View view) {
        view.setTag(this);
    }

    /** requestRebind */
    protected void e() {
        b();
    }

    /** hasPendingBindings */
    public abstract boolean c();

    /** executeBindings */
    protected abstract void b();

    /** getRoot */
    public View d() {
        return root;
    }
}
