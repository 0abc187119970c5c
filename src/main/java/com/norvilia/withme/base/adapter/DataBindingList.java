/*
 * Holds the adapter's items in insertion order together with the distinct types seen, so count,
 * data, type and type-count queries all come from one place; clear empties both lists together.
 */
package com.norvilia.withme.base.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * DataBindingAdapter 的数据集
 */

public class DataBindingList<T extends DataBindingItem> {

    /**
     * Each distinct item type is kept once, in first-seen order; its size is the view type count.
     */
    private List<Integer> ids = new ArrayList<Integer>();
    private List<T> items = new ArrayList<T>();

    public boolean addItems(Collection<T> itemCollection) {
        // Returns false and records no types when the collection is null or empty.
        if (itemCollection == null || itemCollection.size() <= 0 || !items.addAll(itemCollection))
            return false;
        for (T item : itemCollection) {
            // A type repeated within one call or across calls is recorded once; contains is a
            // linear scan, so each item costs one pass over the types seen.
            recordId(item);
        }
        return true;
    }

    private void recordId(T item) {
        if (!ids.contains(item.getType())) {
            ids.add(item.getType());
        }
    }

    public void clear() {
        ids.clear();
        items.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public Object getItemData(int index) {
        // Throws for an index out of range, unlike getItemType, which returns -1.
        return items.get(index).getData();
    }

    public int getItemType(int index) {
        return (index >= 0 && index < items.size()) ? items.get(index).getType() : -1;
    }

    /**
     * Returns 1 while no type is recorded, such as after clear() or before any items were added.
     */
    public int getTypeCount() {
        if (ids.size() == 0)
            return 1;
        return ids.size();
    }
}
