/*
 * Pairs one data object with an int view type for DataBindingAdapter. Both are fixed at
 * construction, and the type also serves as the tag key for the row's cached binding.
 */
package com.norvilia.withme.base.adapter;

/**
 * 数据与类型封装
 */

public class DataBindingItem<T> {
    private T data;
    private int type;

    public DataBindingItem(T data) {
        this(-1, data);
    }

    /**
     * Types below -256 are rejected; the one-argument constructor uses -1.
     */
    public DataBindingItem(int type, T data) {
        if (type < -256) throw new IllegalArgumentException("Withme -> data banding object type is illegal!");
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
