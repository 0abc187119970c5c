// Stand-in for the data-binding runtime (android.databinding), which is not served here: resource look-ups that the bindings make against a view's resources.
package android.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DynamicUtil {

    public static int getColorFromResource(View root, int resourceId) {
        return root.getContext().getResources().getColor(resourceId, root.getContext().getTheme());
    }

    public static Drawable getDrawableFromResource(View root, int resourceId) {
        return root.getContext().getResources().getDrawable(resourceId, root.getContext().getTheme());
    }
}
