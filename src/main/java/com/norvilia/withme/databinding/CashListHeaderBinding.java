/*
 * Data binding for a cash list header that holds one text view. setText() sets bit 0x1 and
 * invalidateAll() sets bit 0x2, each requesting a rebind. executeBindings() takes and clears the
 * bits under the lock, then sets the text if either bit was set. inflate() accepts only a root
 * tagged for layout_cash_list_header.
 */
package com.norvilia.withme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvilia.withme.common.WMTextView;

public class CashListHeaderBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view is looked up by id; mapBindings() finds both views by tag, and their tags are
     * cleared afterwards.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final RelativeLayout root;
    private final WMTextView textView;
    /**
     * Starts at -1, so hasPendingBindings() reports true from the start; invalidateAll() in the
     * constructor then sets it to 2.
     */
    private long mDirtyFlags = -1;

    private String text;

    public CashListHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.textView = (WMTextView) bindings[1];
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setText(String Text) {
        this.text = Text;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String text = this.text;

        // Mask 0x3 covers both bits, so a full rebind also copies a null text if setText() was
        // never called.
        if ((dirtyFlags & 0x3) != 0) {
            TextViewBindingAdapter.setText(this.textView, text);
        }
    }

    public static CashListHeaderBinding inflate(View root, DataBindingComponent bindingComponent) {
        if (!"layout/layout_cash_list_header_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new CashListHeaderBinding(bindingComponent, root);
    }
}
