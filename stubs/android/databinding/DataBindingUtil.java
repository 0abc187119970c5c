// Stand-in for the data-binding runtime (android.databinding), which is not served here: inflates a binding layout and creates its generated binding class (through DataBinderMapper), which binds the row.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            // inflate returned the parent; the layout's root is the child just added.
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bindToLayout(root, layoutId);
    }

    /**
     * The binding of a view inflated from layoutId; a view already bound keeps its binding.
     */
    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bindToLayout(View root, int layoutId) {
        ViewDataBinding binding = ViewDataBinding.getBinding(root);
        if (binding == null) {
            binding = DataBinderMapper.getDataBinder(null, root, layoutId);
        }
        return (T) binding;
    }
}
