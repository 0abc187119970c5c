/*
 * Data binding for a header layout that shows one text. setText() and invalidateAll() set dirty
 * bits and request a rebind. executeBindings() takes and clears the bits under the lock, then
 * copies the text into the text view when either bit is set. Instances come from inflate(), which
 * checks the root tag first.
 */
package com.norvilia.withme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;

public class CallRecordListHeaderBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final WMImageView icSpeaker;
    private final FrameLayout root;
    private final WMTextView textView;
    /**
     * Bit 0x1 means the text changed and 0x2 means a full rebind; the value is -1 until the
     * constructor's invalidateAll() replaces it.
     */
    private long mDirtyFlags = -1;
    private String text;

    static {
        // The speaker icon is found by id at binding index 2; the root and the text view are found
        // by tag, and their tags are then cleared.
        sViewsWithIds.put(R.id.ic_speaker, 2);
    }

    public CallRecordListHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.icSpeaker = (WMImageView) bindings[2];
        this.root = (FrameLayout) bindings[0];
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
            // Because the flags are cleared inside the lock, a setText() after this point sets its
            // bit again and gets another pass.
            mDirtyFlags = 0;
        }
        String Text = this.text;

        if ((dirtyFlags & 0x3) != 0) {
            TextViewBindingAdapter.setText(this.textView, Text);
        }
    }

    public static CallRecordListHeaderBinding inflate(View root, DataBindingComponent bindingComponent) {
        // Any other root tag means the view came from a different layout, so binding fails here
        // rather than later.
        if (!"layout/layout_callrecord_list_header_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new CallRecordListHeaderBinding(bindingComponent, root);
    }
}
