/*
 * Wraps shared-element transition calls that exist only from Lollipop. On older versions they
 * return false and do nothing.
 */
package com.norvilia.withme.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import java.util.List;

public class TransitionUtil {

    /**
     * Sets each pair's string as its view's transition name, skipping pairs with a null part. The
     * postponed enter transition is started only if at least one name was set, and the return
     * value says whether that happened.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean bindSharedElements(Activity activity, List<Pair<View, String>> pairs) {
        boolean bound = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pairs != null && pairs.size() > 0) {
            for (Pair<View, String> pair : pairs) {
                if (pair.first != null && pair.second != null) {
                    pair.first.setTransitionName(pair.second);
                    bound = true;
                }
            }
            if (bound) activity.startPostponedEnterTransition();
        }
        return bound;
    }

    /**
     * Returns false without finishing the activity below Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean finishWithTransition(Activity activity) {
        boolean supported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAfterTransition();
            supported = true;
        }
        return supported;
    }

}
