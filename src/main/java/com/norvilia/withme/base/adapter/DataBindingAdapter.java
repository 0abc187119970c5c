/*
 * A list adapter over a DataBindingList, where each item carries a view type and a data object.
 * setData and addData fill the list and notify the view. getView inflates a data-binding layout
 * per item type, caches the binding on the row, and hands it with the item's data to the
 * subclass's bindView. Subclasses supply only bindView and getLayoutId.
 */
package com.norvilia.withme.base.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;

public abstract class DataBindingAdapter<T extends DataBindingItem> extends BaseAdapter {
    protected DataBindingList<T> dataList;
    LayoutInflater inflater;

    /**
     * Holds only the binding of the row most recently handled by getView; each call overwrites it.
     */
    ViewDataBinding binding ;

    public DataBindingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty collection keeps the current items instead of clearing them, though the list
     * is still created.
     */
    public void setData(Collection<T> data) {
        if (dataList == null) dataList = new DataBindingList<T>();
        if (data == null || data.size() == 0) return;
        dataList.clear();
        dataList.addItems(data);
        notifyDataSetChanged();
    }

    public void addData(Collection<T> data) {
        if (dataList == null) dataList = new DataBindingList<T>();
        // Unlike setData, this keeps the current items and appends to them; a null or empty
        // collection leaves the list as is but still notifies the view.
        dataList.addItems(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    public T getDataItem(int position) {
        // Throws a NullPointerException before the first setData or addData call, and an
        // IndexOutOfBoundsException for a position outside the list.
        return dataList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gets type -1 from the list.
        return dataList == null ? super.getItemViewType(position) : dataList.getItemType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of distinct types seen; for example, items of types -1, 3, -1 give 2.
        // With no list yet, the BaseAdapter default applies.
        return dataList == null ? super.getViewTypeCount() : dataList.getTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The binding is stored on the row view under a tag key equal to the item type, so a
        // recycled view with no binding for this type is inflated afresh.
        if (convertView == null || convertView.getTag(dataList.getItemType(position)) == null) {
            // A recycled row that already has a binding for this type is reused without calling
            // getLayoutId, so all items of one type must share one layout.
            binding = DataBindingUtil.inflate(inflater, getLayoutId(position), parent, false);
            convertView = binding.getRoot();
            convertView.setTag(dataList.getItemType(position), binding);
        } else {
            binding = (ViewDataBinding) convertView.getTag(dataList.getItemType(position));
        }
        // The single Object argument is wrapped into the varargs array, so bindView finds the
        // item's data in objects[0].
        bindView(position, binding, dataList.getItemData(position));
        // Applies the bound values now, so the returned view is already filled.
        binding.executePendingBindings();
        return convertView;
    }

    /**
     * 绑定view
     */
    public abstract void bindView(int position, ViewDataBinding binding, Object... objects);


    public abstract int getLayoutId(int position);

}
