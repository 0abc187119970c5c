/*
 * Binds one recharge record row, a PayItemModel, to an avatar, a status icon, four text views and
 * a background chosen by the row's list position. setItem and changes to the observed model set
 * bits in mDirtyFlags, and requestRebind later runs executeBindings, which snapshots and clears
 * those bits and refreshes only the views whose masks they hit. Model changes arrive through
 * onFieldChange and are mapped to bits by onRecordChange. Bits from 0x800 upward are set only
 * inside executeBindings to choose among drawables.
 */
package com.norvilia.withme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.telchat.pay.model.PayItemModel;
import com.norvilia.withme.ui.imageview.CircleImageView;

public class RechargeRecordItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views looked up by id rather than by binding tag: avatar_layout fills slot 7 and time_layout
     * slot 8 of the array mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.avatar_layout, 7);
        sViewsWithIds.put(R.id.time_layout, 8);
    }
    // variables
    private PayItemModel item;
    // dirty flags
    private long mDirtyFlags = -1L;
    // views
    public final CircleImageView avatarView;
    public final FrameLayout avatarLayout;
    private final RelativeLayout itemLayout;
    private final WMImageView statusIcon;
    private final WMTextView nameText;
    private final WMTextView amountText;
    private final WMTextView remarkText;
    private final WMTextView timeText;
    public final LinearLayout timeLayout;

    public RechargeRecordItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Nine slots: 0 to 6 hold the tagged views, 7 and 8 the id-only views from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.avatarView = (CircleImageView) bindings[1];
        // Binding tags are cleared once each view is found; avatarLayout and timeLayout were
        // matched by id, so they are not touched.
        this.avatarView.setTag(null);
        this.avatarLayout = (FrameLayout) bindings[7];
        this.itemLayout = (RelativeLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.statusIcon = (WMImageView) bindings[2];
        this.statusIcon.setTag(null);
        this.nameText = (WMTextView) bindings[3];
        this.nameText.setTag(null);
        this.amountText = (WMTextView) bindings[4];
        this.amountText.setTag(null);
        this.remarkText = (WMTextView) bindings[5];
        this.remarkText.setTag(null);
        this.timeText = (WMTextView) bindings[6];
        this.timeText.setTag(null);
        this.timeLayout = (LinearLayout) bindings[8];
        setRootTag(root);
        // Schedules a first full pass, so with no item yet the row shows defaults: hidden status
        // icon, transfer avatar and center background.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x400 is part of every mask in executeBindings(), so a single pass rewrites every bound view.
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, including the all-ones start value before invalidateAll narrows
     * it to 0x400.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    /**
     * Bit 0x1 is in every mask executeBindings checks, so a new item refreshes every bound view.
     * With null, each getter is skipped and defaults apply: status icon GONE, checking drawable,
     * transfer avatar, center background, null texts.
     */
    public void setItem(PayItemModel item) {
        // Observes the new item, so its field changes arrive in onFieldChange as local field 0.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    /**
     * Only local field 0, the item registered in setItem, is observed, matching the count of 1
     * given to the superclass; any other id reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onRecordChange((PayItemModel) object, fieldId);
        }
        return false;
    }

    /**
     * Maps each changed property id to one dirty bit so only views using that property rebind: id
     * 6 sets 0x40, and mask 0x441 then rewrites only nameText with the price. Returning true makes
     * the framework schedule a rebind; unknown ids return false and change nothing.
     */
    private boolean onRecordChange(PayItemModel item, int fieldId) {
        switch (fieldId) {
            // Id 0 is reported when the whole object signals a change, so it sets 0x1 and every
            // view is rebound.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 3: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 6: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 11: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 12: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 13: {
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 14: {
                synchronized (this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case 15: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 17: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 19: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs in two stages: read from the item only the values whose mask bits are dirty, adding
     * branch bits from 0x800 up, then write to the views whose masks are dirty. Each mask is 0x400
     * plus 0x1 plus one property bit, for example 0x409 for status.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags under the lock means a change arriving during this pass
        // sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Drawable payTypeDrawable = null;
        boolean styleTop = false;
        boolean styleBottom = false;
        View.OnClickListener clickListener = null;
        String recordPrice = null;
        String recordMessage = null;
        int recordStatus = 0;
        Drawable checkDrawable = null;
        PayItemModel item = this.item;
        SpannableString recordDescription = null;
        boolean statusAlipay = false;
        int recordStyle = 0;
        int statusVisibility = 0;
        String recordSubtitle = null;

        // 0x7ff covers all eleven bits set from outside this method; if none is set, no getter
        // runs.
        if ((dirtyFlags & 0x7ffL) != 0L) {
            if ((dirtyFlags & 0x421L) != 0L) {
                boolean enabled;
                if (item != null) {
                    enabled = item.isEnabled();
                } else {
                    enabled = false;
                }
                if ((dirtyFlags & 0x421L) != 0L) {
                    if (enabled) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
                statusVisibility = enabled ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x403L) != 0L && item != null) {
                clickListener = item.getClickListener();
            }
            if ((dirtyFlags & 0x441L) != 0L && item != null) {
                recordPrice = item.getPrice();
            }
            if ((dirtyFlags & 0x601L) != 0L && item != null) {
                recordMessage = item.getMessage();
            }
            if ((dirtyFlags & 0x411L) != 0L) {
                boolean selected;
                if (item != null) {
                    selected = item.isSelected();
                } else {
                    selected = false;
                }
                if ((dirtyFlags & 0x411L) != 0L) {
                    if (selected) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                checkDrawable = selected ? DynamicUtil.getDrawableFromResource(statusIcon, R.drawable.check_ok)
                        : DynamicUtil.getDrawableFromResource(statusIcon, R.drawable.checking);
            }
            // recordStatus is read only here; when 0x409 is clean it stays 0, but 0x800 then stays
            // clear too, so the weixin/transfer step below does not use it.
            if ((dirtyFlags & 0x409L) != 0L) {
                if (item != null) {
                    recordStatus = item.getStatus();
                }
                // status 1: alipay
                statusAlipay = recordStatus == 1;
                if ((dirtyFlags & 0x409L) != 0L) {
                    if (statusAlipay) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
            }
            if ((dirtyFlags & 0x501L) != 0L && item != null) {
                recordDescription = item.getDescription();
            }
            // The background is chosen in three nested steps: bottom here, top only when not
            // bottom (0x200000), then all or center only when not top (0x80000). Position 3 gives
            // bottom, 2 top, 1 all, any other value, including 0 for a null item, center.
            if ((dirtyFlags & 0x405L) != 0L) {
                if (item != null) {
                    recordStyle = item.getPosition();
                }
                // style 3: last item of the list
                styleBottom = recordStyle == 3;
                if ((dirtyFlags & 0x405L) != 0L) {
                    if (styleBottom) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
            }
            if ((dirtyFlags & 0x481L) != 0L && item != null) {
                recordSubtitle = item.getSubtitle();
            }
        }
        // Reached only for a non-bottom row, since 0x200000 is set only inside the 0x405 block; it
        // fetches the position from the item again.
        if ((dirtyFlags & 0x200000L) != 0L) {
            if (item != null) {
                recordStyle = item.getPosition();
            }
            // style 2: first item of the list
            styleTop = recordStyle == 2;
            if ((dirtyFlags & 0x200000L) != 0L) {
                if (styleTop) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
        }
        // Avatar for non-alipay rows; null when 0x800 is clear, which covers both an alipay row
        // and a pass where status is not dirty.
        Drawable otherPayTypeDrawable;
        if ((dirtyFlags & 0x800L) != 0L) {
            // status 2: weixin, anything else: transfer
            boolean statusWeixin = recordStatus == 2;
            if ((dirtyFlags & 0x800L) != 0L) {
                if (statusWeixin) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            otherPayTypeDrawable = statusWeixin ? DynamicUtil.getDrawableFromResource(avatarView, R.drawable.cash_weixin)
                    : DynamicUtil.getDrawableFromResource(avatarView, R.drawable.cash_transfer);
        } else {
            otherPayTypeDrawable = null;
        }
        // Status 1 picks cash_alipay; status 2 sets 0x800 and 0x4000 and gives cash_weixin; status
        // 7 sets 0x800 and 0x2000 and gives cash_transfer.
        if ((dirtyFlags & 0x409L) != 0L) {
            payTypeDrawable = statusAlipay ? DynamicUtil.getDrawableFromResource(avatarView, R.drawable.cash_alipay) : otherPayTypeDrawable;
        }
        Drawable itemBackground;
        if ((dirtyFlags & 0x80000L) != 0L) {
            // style 1: only item of the list, anything else: middle item
            boolean styleAll = recordStyle == 1;
            if ((dirtyFlags & 0x80000L) != 0L) {
                if (styleAll) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            itemBackground = styleAll ? DynamicUtil.getDrawableFromResource(itemLayout, R.drawable.selector_white_round_item_all)
                    : DynamicUtil.getDrawableFromResource(itemLayout, R.drawable.selector_white_round_item_center);
        } else {
            itemBackground = null;
        }
        if ((dirtyFlags & 0x200000L) != 0L) {
            if (styleTop) {
                itemBackground = DynamicUtil.getDrawableFromResource(itemLayout, R.drawable.selector_white_round_item_top);
            }
        } else {
            // Position not dirty, or the row is bottom: start from null; for a bottom row the next
            // step supplies the drawable.
            itemBackground = null;
        }
        // Trace for position 2: 0x200000 is set, the all/center step is skipped, top is chosen
        // above and kept here. For position 3: 0x200000 is clear, so the value was nulled above
        // and bottom is set here.
        if ((dirtyFlags & 0x405L) != 0L) {
            if (styleBottom) {
                itemBackground = DynamicUtil.getDrawableFromResource(itemLayout, R.drawable.selector_white_round_item_bottom);
            }
        } else {
            itemBackground = null;
        }
        if ((dirtyFlags & 0x409L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.avatarView, payTypeDrawable);
        }
        if ((dirtyFlags & 0x403L) != 0L) {
            this.itemLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x405L) != 0L) {
            ViewBindingAdapter.setBackground(this.itemLayout, itemBackground);
        }
        if ((dirtyFlags & 0x411L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.statusIcon, checkDrawable);
        }
        if ((dirtyFlags & 0x421L) != 0L) {
            this.statusIcon.setVisibility(statusVisibility);
        }
        if ((dirtyFlags & 0x441L) != 0L) {
            TextViewBindingAdapter.setText(this.nameText, recordPrice);
        }
        if ((dirtyFlags & 0x481L) != 0L) {
            TextViewBindingAdapter.setText(this.amountText, recordSubtitle);
        }
        if ((dirtyFlags & 0x501L) != 0L) {
            TextViewBindingAdapter.setText(this.remarkText, recordDescription);
        }
        if ((dirtyFlags & 0x601L) != 0L) {
            TextViewBindingAdapter.setText(this.timeText, recordMessage);
        }
    }

    /**
     * Accepts only a root whose tag equals this layout's tag string; any other view, untagged ones
     * included, causes a RuntimeException.
     */
    public static RechargeRecordItemBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/layout_recharge_record_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" +
                    view.getTag());
        }
        return new RechargeRecordItemBinding(bindingComponent, view);
    }

}
