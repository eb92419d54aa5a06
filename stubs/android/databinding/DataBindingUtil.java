// Stand-in for the data binding library's DataBindingUtil: inflates a layout and asks the app's own
// layout-to-binding map for its binding.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.art.studio.DataBinderMapper;

public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return (T) DataBinderMapper.getDataBinder(null, root, layoutId);
    }
}
