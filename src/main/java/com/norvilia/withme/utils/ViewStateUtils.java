/*
 * Switches a container between an empty state and a loading state by toggling its child views with
 * the ids empty_layout and loading_layout, and sets the empty layout's text and click handler.
 * Every method accepts a null container and skips children that are not found.
 */
package com.norvilia.withme.utils;

import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;

public class ViewStateUtils {

    /**
     * Shows the empty child, hides the loading child with GONE, then makes the container itself
     * visible.
     */
    public static void showEmptyState(View view){
        setChildVisibility(view, R.id.empty_layout, true);
        setChildVisibility(view, R.id.loading_layout, false);
        if (view != null){
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole container with GONE, leaving its children's visibility as it was.
     */
    public static void hideView(View view){
        if (view != null){
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only the empty_layout child gets the listener, so taps elsewhere in the container are not
     * handled here.
     */
    public static void setEmptyClickListener(View view, View.OnClickListener listener){
        if (view != null){
            View emptyLayout = view.findViewById(R.id.empty_layout);
            if (emptyLayout != null){
                emptyLayout.setOnClickListener(listener);
            }
        }
    }

    /**
     * Looks for empty_text inside empty_layout, not across the whole container; a view with that
     * id must be a TextView or the cast throws.
     */
    public static void setEmptyText(View view, String text){
        if (view != null){
            View emptyLayout = view.findViewById(R.id.empty_layout);
            if (emptyLayout != null){
                View emptyText = emptyLayout.findViewById(R.id.empty_text);
                if (emptyText != null){
                    ((TextView)emptyText).setText(text);
                }
            }
        }
    }

    public static void showLoadingState(View view){
        setChildVisibility(view, R.id.empty_layout, false);
        setChildVisibility(view, R.id.loading_layout, true);
        if (view != null){
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden children use GONE rather than INVISIBLE, so they take no space in the layout.
     */
    private static void setChildVisibility(View view, int childViewId, boolean visible){
        if (view != null){
            View child = view.findViewById(childViewId);
            if (child != null){
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
