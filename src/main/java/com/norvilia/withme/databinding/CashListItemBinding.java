/*
 * Binds a PayItemModel to a payment-list row. It fills the title, subtitle, amount, time and click
 * listener, shows or hides the check icon and arrow, and picks channel and position drawables.
 * setItem registers the model in observable slot 0 and marks it dirty. Property changes from the
 * model come back through onFieldChange and onChangeItem, which OR one bit per property into
 * mDirtyFlags. executeBindings takes and clears those bits, reads only the getters whose masks are
 * hit, and writes only the matching views. Every read or write of mDirtyFlags after construction
 * happens inside synchronized(this).
 */
package com.norvilia.withme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.telchat.pay.model.PayItemModel;
import com.norvilia.withme.ui.imageview.CircleImageView;

public class CashListItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression: avatar_layout lands in slot 8 and
     * time_layout in slot 9 of the array mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.avatar_layout, 8);
        sViewsWithIds.put(R.id.time_layout, 9);
    }

    // views
    public final CircleImageView avatar;
    public final FrameLayout avatarLayout;
    private final RelativeLayout rootLayout;
    private final WMImageView checkIcon;
    private final WMImageView arrowIcon;
    private final WMTextView titleText;
    private final WMTextView subtitleText;
    public final WMTextView amountText;
    public final RelativeLayout timeLayout;
    public final WMTextView timeText;
    // variables
    private PayItemModel item;
    // dirty flag
    private long mDirtyFlags = -1L;

    public CashListItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves a single observable slot, localFieldId 0, which setItem fills with the
        // model.
        super(bindingComponent, root, 1);
        // Ten slots: the root at 0, the bound views at 1 through 7, and the id-only views at 8 and
        // 9; setTag(null) below clears the tag each bound view was found by.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.avatar = (CircleImageView) bindings[1];
        this.avatar.setTag(null);
        this.avatarLayout = (FrameLayout) bindings[8];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.checkIcon = (WMImageView) bindings[2];
        this.checkIcon.setTag(null);
        this.arrowIcon = (WMImageView) bindings[5];
        this.arrowIcon.setTag(null);
        this.titleText = (WMTextView) bindings[6];
        this.titleText.setTag(null);
        this.subtitleText = (WMTextView) bindings[7];
        this.subtitleText.setTag(null);
        this.amountText = (WMTextView) bindings[4];
        this.amountText.setTag(null);
        this.timeLayout = (RelativeLayout) bindings[9];
        this.timeText = (WMTextView) bindings[3];
        this.timeText.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass writes every bound view, even
        // before any item is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR drops the initial -1; 0x800 is part of every mask in
                // executeBindings (0x803, 0x805, 0x809 ... 0xc01), so this bit alone rewrites all
                // views.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction, since the field starts at -1, until executeBindings clears
            // the mask.
            return mDirtyFlags != 0;
        }
    }

    public void setItem(PayItemModel Item) {
        // The model may be null; every read in executeBindings checks item for null and falls back
        // to false, 0 or null.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            // Bit 0x1 is in every mask in executeBindings, so a new item refreshes all views, not
            // just one property.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners of this binding that its item changed, then schedules executeBindings.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, so any other localFieldId reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((PayItemModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(PayItemModel Item, int fieldId) {
        // Maps each changed property id to one dirty bit, and each bit appears in only one view
        // mask below. For example, fieldId 3 sets 0x2, tested only by 0x803 (position and root
        // background), and fieldId 19 sets 0x8, tested only by 0x809 (channel icon). fieldId 0
        // sets 0x1, which refreshes everything. Unknown ids return false, so no change is
        // reported.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 3: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 12: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 19: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 15: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 11: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 17: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 6: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 10: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 13: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case 14: {
                synchronized(this) {
                        mDirtyFlags |= 0x400L;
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
            // Copy and clear happen under one lock, so bits set by a change that arrives during
            // this pass stay in mDirtyFlags for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isTop = false;
        boolean isBottom = false;
        View.OnClickListener onClickListener = null;
        String amount = null;
        String subtitle = null;
        int arrowVisibility = 0;
        int channel = 0;
        Drawable checkDrawable = null;
        PayItemModel item = this.item;
        CharSequence title = null;
        boolean isTransfer = false;
        boolean isWeixin = false;
        boolean isAlipay = false;
        int position = 0;
        int checkVisibility;
        String time;

        // 0xfff covers the twelve bits ever stored in mDirtyFlags. Higher bits are set only on
        // this local copy, to record which way each test went and to drive the chained tests
        // further down.
        if ((dirtyFlags & 0xfffL) != 0) {
            if ((dirtyFlags & 0x821L) != 0) {
                // read item.isCheckIconVisible()
                boolean checkIconVisible;
                if (item != null) {
                    checkIconVisible = item.isCheckIconVisible();
                } else {
                    checkIconVisible = false;
                }
                if ((dirtyFlags & 0x821L) != 0) {
                    if(checkIconVisible) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }
                // With no item, checkIconVisible is false, so the check icon becomes GONE.
                checkVisibility = checkIconVisible ? View.VISIBLE : View.GONE;
            } else {
                checkVisibility = 0;
            }
            if ((dirtyFlags & 0x805L) != 0 && item != null) {
                    // read item.getOnClickListener()
                    onClickListener = item.getOnClickListener();
            }
            if ((dirtyFlags & 0x881L) != 0 && item != null) {
                    // read item.getAmount()
                    amount = item.getAmount();
            }
            if ((dirtyFlags & 0x901L) != 0) {
                // read item.isArrowVisible()
                boolean arrowVisible;
                if (item != null) {
                    arrowVisible = item.isArrowVisible();
                } else {
                    arrowVisible = false;
                }
                if ((dirtyFlags & 0x901L) != 0) {
                    if(arrowVisible) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                // The same rule applies here: a null item hides the arrow.
                arrowVisibility = arrowVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0xc01L) != 0 && item != null) {
                    // read item.getSubtitle()
                    subtitle = item.getSubtitle();
            }
            if ((dirtyFlags & 0x811L) != 0) {
                // read item.isCheckOk() ? R.drawable.check_ok : R.drawable.checking
                boolean checkOk;
                if (item != null) {
                    checkOk = item.isCheckOk();
                } else {
                    checkOk = false;
                }
                if ((dirtyFlags & 0x811L) != 0) {
                    if(checkOk) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                // Both drawables are loaded through the check icon view, so its context resolves
                // them.
                checkDrawable = checkOk ? DynamicUtil.getDrawableFromResource(this.checkIcon, R.drawable.check_ok)
                        : DynamicUtil.getDrawableFromResource(this.checkIcon, R.drawable.checking);
            }
            if ((dirtyFlags & 0x809L) != 0) {
                // read item.getChannel() == 1 (alipay)
                if (item != null) {
                    channel = item.getChannel();
                }
                // The channel chain starts here. If the channel is not alipay, bit 0x1000000 leads
                // to the weixin test, then 0x4000 leads to the transfer test, then 0x4000000 leads
                // to the gift test.
                isAlipay = channel == 1;
                if ((dirtyFlags & 0x809L) != 0) {
                    if(isAlipay) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
            }
            if ((dirtyFlags & 0xa01L) != 0 && item != null) {
                    // read item.getTitle()
                    title = item.getTitle();
            }
            if ((dirtyFlags & 0x803L) != 0) {
                // read item.getPosition() == 3 (bottom)
                if (item != null) {
                    position = item.getPosition();
                }
                // The position chain runs the same way. If the position is not bottom, 0x10000000
                // leads to the top test, then 0x400000 leads to the single-item test.
                isBottom = position == 3;
                if ((dirtyFlags & 0x803L) != 0) {
                    if(isBottom) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x841L) != 0 && item != null) {
                    // read item.getTime()
                    time = item.getTime();
            } else {
                    // Time is also null when its mask is clean, but the timeText write below is
                    // then skipped as well.
                    time = null;
            }
        } else {
            // No stored bit is dirty, so every view write at the end is skipped and these defaults
            // never reach a view.
            channel = 0;
            isBottom = false;
            title = null;
            onClickListener = null;
            amount = null;
            time = null;
            subtitle = null;
            arrowVisibility = 0;
            checkDrawable = null;
            isAlipay = false;
            checkVisibility = 0;
            position = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x11000000L) != 0) {
            // Runs only when the alipay test or the bottom test above came out false, continuing
            // those chains.
            if ((dirtyFlags & 0x1000000L) != 0) {
                // read item.getChannel() == 2 (weixin)
                if (item != null) {
                    channel = item.getChannel();
                }
                isWeixin = channel == 2;
                if ((dirtyFlags & 0x1000000L) != 0) {
                    if(isWeixin) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
            }
            if ((dirtyFlags & 0x10000000L) != 0) {
                // read item.getPosition() == 2 (top)
                if (item != null) {
                    position = item.getPosition();
                }
                isTop = position == 2;
                if ((dirtyFlags & 0x10000000L) != 0) {
                    if(isTop) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }
            }
        }
        Drawable positionBackground;
        // Reached only when the position is neither bottom nor top. Position 1 gives
        // selector_white_round_item_all; any other value, such as 0 for a null item, gives the
        // center selector.
        if ((dirtyFlags & 0x400000L) != 0) {
            // read item.getPosition() == 1 ? R.drawable.selector_white_round_item_all : R.drawable.selector_white_round_item_center
            boolean isSingle = position == 1;
            if ((dirtyFlags & 0x400000L) != 0) {
                if(isSingle) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            positionBackground = isSingle ? DynamicUtil.getDrawableFromResource(rootLayout, R.drawable.selector_white_round_item_all)
                    : DynamicUtil.getDrawableFromResource(rootLayout, R.drawable.selector_white_round_item_center);
        } else {
            positionBackground = null;
        }
        if ((dirtyFlags & 0x4000L) != 0) {
            // read item.getChannel() == 3 (transfer)
            if (item != null) {
                channel = item.getChannel();
            }
            isTransfer = channel == 3;
            if ((dirtyFlags & 0x4000L) != 0) {
                if(isTransfer) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }
        }
        // Top replaces the single or center result. When the not-bottom bit is clear, because the
        // position was bottom or not dirty, positionBackground is dropped and the rootBackground
        // expression decides.
        if ((dirtyFlags & 0x10000000L) != 0) {
                if(isTop) {
                    positionBackground = DynamicUtil.getDrawableFromResource(rootLayout, R.drawable.selector_white_round_item_top);
                }
        } else {
                positionBackground = null;
        }
        // Worked cases: position 3 gives the bottom selector, 2 the top one, 1 the all-round one,
        // and anything else the center one. With no item the position is 0, so the row gets the
        // center selector.
        Drawable rootBackground = (dirtyFlags & 0x803L) != 0
                ? isBottom ? DynamicUtil.getDrawableFromResource(rootLayout, R.drawable.selector_white_round_item_bottom) : positionBackground : null;
        Drawable channelIcon;
        // Reached only after the alipay, weixin and transfer tests all came out false. Channel 4
        // gives cash_gift; anything else, including 0 for a null item, gives a transparent
        // selector.
        if ((dirtyFlags & 0x4000000L) != 0) {
            // read item.getChannel() == 4 ? R.drawable.cash_gift : R.drawable.selector_transparent
            boolean isGift = channel == 4;
            if ((dirtyFlags & 0x4000000L) != 0) {
                if(isGift) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            channelIcon = isGift ? DynamicUtil.getDrawableFromResource(avatar, R.drawable.cash_gift)
                    : DynamicUtil.getDrawableFromResource(avatar, R.drawable.selector_transparent);
        } else {
            channelIcon = null;
        }
        // This block and the two after it overwrite channelIcon in chain order and keep the
        // earlier value when their own test is false. Example: channel 3 skips the gift block
        // (null), the transfer block sets cash_transfer, and the weixin and alipay blocks leave
        // it.
        if ((dirtyFlags & 0x4000L) != 0) {
                if(isTransfer) {
                    channelIcon = DynamicUtil.getDrawableFromResource(avatar, R.drawable.cash_transfer);
                }
        } else {
                channelIcon = null;
        }
        if ((dirtyFlags & 0x1000000L) != 0) {
                if(isWeixin) {
                    channelIcon = DynamicUtil.getDrawableFromResource(avatar, R.drawable.cash_weixin);
                }
        } else {
                channelIcon = null;
        }
        if ((dirtyFlags & 0x809L) != 0) {
                if(isAlipay) {
                    channelIcon = DynamicUtil.getDrawableFromResource(avatar, R.drawable.cash_alipay);
                }
        } else {
                channelIcon = null;
        }
        if ((dirtyFlags & 0x809L) != 0) {
            // The channel drawable is set as the avatar's background, not its image.
            ViewBindingAdapter.setBackground(this.avatar, channelIcon);
        }
        if ((dirtyFlags & 0x803L) != 0) {
            ViewBindingAdapter.setBackground(this.rootLayout, rootBackground);
        }
        if ((dirtyFlags & 0x805L) != 0) {
            // With a null item this passes a null listener to the root row.
            this.rootLayout.setOnClickListener(onClickListener);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            // A null item gives checkOk false, so the checking drawable is still set even though
            // the icon is then GONE.
            ImageViewBindingAdapter.setImageDrawable(this.checkIcon, checkDrawable);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            this.checkIcon.setVisibility(checkVisibility);
        }
        if ((dirtyFlags & 0x901L) != 0) {
            this.arrowIcon.setVisibility(arrowVisibility);
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            // Title is a CharSequence, so styled text from getTitle is passed through as is.
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            TextViewBindingAdapter.setText(this.amountText, amount);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            TextViewBindingAdapter.setText(this.timeText, time);
        }
    }

    /**
     * Accepts only a root view carrying this layout's tag; any other view, including one with no
     * tag, makes it throw.
     */
    public static CashListItemBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/layout_cash_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CashListItemBinding(bindingComponent, view);
    }
}
