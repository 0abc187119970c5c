/*
 * Singly linked node holding a view through a weak reference, so the node alone does not keep the
 * view reachable.
 */
package com.norvilia.withme.ui.imageview.ref;

import android.view.View;

import java.lang.ref.WeakReference;

public class WeakViewNode<T extends View> {
    public WeakReference<T> ref;
    public WeakViewNode<T> next;
}
