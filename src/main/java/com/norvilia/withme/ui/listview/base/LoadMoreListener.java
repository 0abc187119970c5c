/*
 * Callback that onLoadRequested calls when the no-more flag is set.
 */
package com.norvilia.withme.ui.listview.base;

public interface LoadMoreListener {
    void onLoadMore();
}
