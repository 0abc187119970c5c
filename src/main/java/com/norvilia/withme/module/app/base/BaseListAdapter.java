/*
 * Keeps a list adapter's items and turns most edits into a refresh through prepareAndRefresh. When
 * needsAsyncPrepare returns false, which is the default, that method swaps in a fresh copy of the
 * list, runs prepareItems on a second copy in a pooled AsyncTask, and notifies when the task
 * finishes; otherwise it notifies at once. getView creates views with createView, may cache a tag
 * string for each view from computeTag, and always ends in bindView. Once release runs, notifying
 * and preparing stop for good, since nothing sets released back to false.
 */
package com.norvilia.withme.module.app.base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> items;
    private ItemCountListener changeListener;

    /**
     * Tags from computeTag, keyed by the view object's hashCode and read back by isTagMatching.
     */
    private SparseArray<String> tagCache = new SparseArray<>();

    /**
     * Set by markDirty and cleared by every notifyDataSetChanged; it reverses the outcome of
     * isSameList.
     */
    private boolean pendingRefresh = false;
    private boolean loading = false;
    private boolean bindTracking = true;
    private boolean released = false;
    /**
     * Positions already passed to disableBindTracking since the last notify; it fills only while
     * bindTracking stays true.
     */
    private HashSet<Integer> positionsBound = new HashSet<>();
    private CancellableHandler handler = new CancellableHandler();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public final void setItems(List<T> items) {
        setItems(items, false);
    }

    /**
     * keep forces the swap and the refresh even when isSameList reports the lists as matching.
     */
    public final void setItems(List<T> items, boolean keep) {
        if (keep || !isSameList(this.items, items)) {
            this.items = items;
            prepareAndRefresh();
        }
    }

    public final void appendItems(List<T> items) {
        if (items != null && !items.isEmpty()) {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            prepareAndRefresh();
        }
    }

    public final void addItem(int index, T item) {
        if (this.items == null) {
            this.items = new ArrayList<>();
            this.items.add(item);
        } else if (index < this.items.size()) {
            this.items.add(index, item);
        } else {
            this.items.add(item);
        }
        prepareAndRefresh();
    }

    public final void updateItem(int index, T item) {
        if (this.items != null && index < this.items.size()) {
            // A null item removes the entry at that index instead of storing null; indexes at or
            // past size are ignored.
            if (item != null) {
                this.items.set(index, item);
            } else {
                this.items.remove(index);
            }
            prepareAndRefresh();
        }
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setChangeListener(ItemCountListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 判断是否和老数据一样，相同判定不刷新
     */
    public boolean isSameList(List<T> oldItems, List<T> newItems) {
        // Two non-empty lists of equal size whose items all match count as the same only while no
        // refresh is pending, and lists of different sizes never count as the same. When either
        // list is null or empty, the result is the same as pendingRefresh. E.g. old [a,b] and new
        // [a,b] after markDirty gives false, so setItems refreshes.
        if (!(oldItems == null || oldItems.isEmpty() || newItems == null || newItems.isEmpty())) {
            if (oldItems.size() == newItems.size()) {
                for (int i = 0; i < oldItems.size(); i++) {
                    if (!isSameItem(oldItems.get(i), newItems.get(i))) {
                        return false;
                    }
                }
                if (!pendingRefresh) {
                    return true;
                }
            }
        } else if (pendingRefresh) {
            return true;
        }
        return false;
    }

    /**
     * 判断两项是否相同，用于提高刷新效率
     *
     * @param oldItem 老数据
     * @param newItem 新数据
     */
    public boolean isSameItem(T oldItem, T newItem) {
        // Both items must be non-null, because toString is called on each of them; subclasses may
        // override this comparison.
        return oldItem.toString().equals(newItem.toString());
    }

    public interface ItemCountListener {
        void onCountChanged(int count);
    }

    public void markDirty() {
        pendingRefresh = true;
        prepareAndRefresh();
    }

    public void refreshNow() {
        // While loading is true, getView skips computing tags; only the posted runnable clears it,
        // after any work already queued on the handler.
        loading = true;
        notifyDataSetChanged();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    public void removeItem(T item) {
        if (this.items != null && this.items.contains(item)) {
            this.items.remove(item);
            prepareAndRefresh();

        }
    }

    /**
     * Skips prepareAndRefresh, so no copy is made and prepareItems does not run, yet it still
     * notifies even when the item was absent.
     */
    public void removeItemSilently(T item) {
        if (this.items != null && this.items.contains(item)) {
            this.items.remove(item);
        }
        this.notifyDataSetChanged();
    }

    private void prepareAndRefresh() {
        if (released) return;
        if (!needsAsyncPrepare(items)) {
            // Copied on the UI thread, which alone changes items: the adapter keeps its own copy,
            // and the background task prepares from another that nothing changes.
            final List<T> target = new ArrayList<T>();
            if (items != null) {
                target.addAll(items);
            }
            items = new ArrayList<T>(target);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (!released) {
                        prepareItems(target);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    if (!released) {
                        notifyDataSetChanged();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            notifyDataSetChanged();
        }
    }

    protected void prepareItems(List<T> items) {
    }

    public boolean needsAsyncPrepare(List<T> list) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        if (released) return;
        positionsBound.clear();
        super.notifyDataSetChanged();
        // The count comes from getCount, which subclasses supply, and is reported 20 ms later;
        // release cancels the report if it is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (changeListener != null) {
                    changeListener.onCountChanged(getCount());
                }
            }
        }, 20);
        pendingRefresh = false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
        }
        // A released adapter still returns a view, newly created if needed, but never binds it.
        if (released) return convertView;
        // The default disableBindTracking turns tracking off on its first call, so no position is
        // recorded. An override that keeps tracking on gets one call per position per data-set
        // change, because notifyDataSetChanged clears positionsBound.
        if (bindTracking && !positionsBound.contains(position)) {
            disableBindTracking(position);
            if (bindTracking) {
                positionsBound.add(position);
            }
        }
        boolean currentUpToDate = loading || isViewUpToDate(position, convertView);

        if (!currentUpToDate) {
            String serialTag = computeTag(position, convertView);
            // A blank tag removes any cached entry, so a recycled view does not keep the tag of
            // the item it showed before.
            if (!StringUtil.isBlank(serialTag)) {
                tagCache.put(convertView.hashCode(), serialTag);
            } else {
                tagCache.remove(convertView.hashCode());
            }
        }
        bindView(position, convertView);
        return convertView;
    }

    public abstract boolean isViewUpToDate(int position, View convertView);

    public void disableBindTracking(int position) {
        bindTracking = false;
    }

    /**
     * Matches only when the view has a non-blank cached tag equal to String.valueOf(tag); e.g. tag
     * 42 matches a cached "42".
     */
    protected boolean isTagMatching(Object tag, View convertView) {
        String serialTag = tagCache.get(convertView.hashCode());
        return !StringUtil.isBlank(serialTag) && tag != null && serialTag.equals(String.valueOf(tag));
    }

    public void release() {
        released = true;
        if (tagCache != null) {
            tagCache.clear();
        }
        if (positionsBound != null) {
            positionsBound.clear();
        }
        if (handler != null) {
            handler.cancelAll();
        }
        changeListener = null;
    }

    public boolean isReleased() {
        return released;
    }

    public abstract String computeTag(int position, View convertView);

    public abstract View createView(int position, ViewGroup parent);

    public abstract void bindView(int position, View convertView);

}
