/*
 * Callback set on the adapter via EditListView.setOnFocusIndexChangeListener, handed an int index
 * on focus change.
 */
package com.norvilia.withme.module.publish.view;

/**
 * Describe:编辑焦点变化
 */
public interface OnEditFocusListener {

    void onFocusChanged(int index);
}
