/*
 * Binds a PersonItemViewModel to a coupon row. It writes the title, subtitle and amount, plus a
 * status string and background chosen by the use state. setItem registers the model in observable
 * slot 0. Property changes come back through onFieldChange and onChangeItem, which OR one bit per
 * property into mDirtyFlags, while 0x20 belongs to invalidateAll. executeBindings copies and
 * clears the mask under the lock, reads only the getters whose masks are dirty, and writes only
 * the matching views.
 */
package com.norvilia.withme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.telchat.person.model.PersonItemViewModel;

public class CouponListItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * content_layout has an id but no binding expression; mapBindings puts it in slot 6.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.content_layout, 6);
    }

    // views
    public final RelativeLayout contentLayout;
    public final WMTextView subtitleText;
    public final WMTextView amountText;
    private final RelativeLayout rootLayout;
    private final WMTextView statusText;
    public final LinearLayout couponLayout;
    public final WMTextView titleText;
    // variables
    private PersonItemViewModel item;
    // dirty flag
    private long mDirtyFlags = -1L;

    public CouponListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Seven slots: the root at 0, the bound views at 1 through 5, and content_layout at 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.contentLayout = (RelativeLayout) bindings[6];
        this.subtitleText = (WMTextView) bindings[5];
        this.subtitleText.setTag(null);
        this.amountText = (WMTextView) bindings[4];
        this.amountText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.statusText = (WMTextView) bindings[2];
        this.statusText.setTag(null);
        this.couponLayout = (LinearLayout) bindings[1];
        this.couponLayout.setTag(null);
        this.titleText = (WMTextView) bindings[3];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is in every mask in executeBindings (0x23, 0x25, 0x29, 0x31), so all views
                // are rewritten.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    public void setItem(PersonItemViewModel Item) {
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            // 0x1 is likewise in every mask, so a new item, or null, refreshes every view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((PersonItemViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(PersonItemViewModel Item, int fieldId) {
        // fieldId 15 sets 0x2 (use state, mask 0x23), 18 sets 0x4 (title, 0x25), 9 sets 0x8
        // (amount, 0x29) and 7 sets 0x10 (subtitle, 0x31). fieldId 0 sets 0x1, which refreshes
        // everything, and any other id returns false.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 15: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 18: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 9: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 7: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and clearing the bits together keeps changes that arrive mid-pass for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String title = null;
        String subtitle = null;
        PersonItemViewModel item = this.item;
        String amount;
        Drawable couponBackground;
        String status;

        // 0x3f spans the six stored bits; 0x40 through 0x200 are only branch markers on this local
        // copy.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x23L) != 0) {
                // read item.getUseState() == 0 (coupon not used yet)
                boolean unused;
                // A null item reads as use state 0 and shows as unused. Any nonzero state, for
                // example 1, gives the coupon_used string and the coupon_bg_2_disable background.
                if ((item != null ? item.getUseState() : 0) == 0) {
                    unused = true;
                } else {
                    unused = false;
                }
                if ((dirtyFlags & 0x23L) != 0) {
                    if(unused) {
                            dirtyFlags = dirtyFlags | 0x80L | 0x200L;
                    }
                    else {
                            dirtyFlags = dirtyFlags | 0x40L | 0x100L;
                    }
                }
                if (unused) {
                    // Strings come from statusText's resources, so they follow that view's locale.
                    status = statusText.getResources().getString(R.string.coupon_unuse);
                } else {
                    status = statusText.getResources().getString(R.string.coupon_used);
                }
                couponBackground = unused ? DynamicUtil.getDrawableFromResource(couponLayout, R.drawable.coupon_bg_2)
                        : DynamicUtil.getDrawableFromResource(couponLayout, R.drawable.coupon_bg_2_disable);
            } else {
                status = null;
                couponBackground = null;
            }
            if ((dirtyFlags & 0x25L) != 0 && item != null) {
                    // read item.getTitle()
                    title = item.getTitle();
            }
            if ((dirtyFlags & 0x31L) != 0 && item != null) {
                    // read item.getSubtitle()
                    subtitle = item.getSubtitle();
            }
            if ((dirtyFlags & 0x29L) != 0 && item != null) {
                    // read item.getAmount()
                    amount = item.getAmount();
            } else {
                    amount = null;
            }
        } else {
            // Nothing stored was dirty, so none of the writes below run.
            couponBackground = null;
            amount = null;
            title = null;
            status = null;
            subtitle = null;
        }
        // batch finished
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.amountText, amount);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // Status text and coupon background share mask 0x23, so they always change together.
            TextViewBindingAdapter.setText(this.statusText, status);
            ViewBindingAdapter.setBackground(this.couponLayout, couponBackground);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
    }

    public static CouponListItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view tagged for this layout is accepted; anything else, including an
        // untagged view, throws.
        if (!"layout/layout_coupon_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CouponListItemBinding(bindingComponent, view);
    }
}
