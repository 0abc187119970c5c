/*
 * Data binding for one call record row, backed by a ProfileViewModel. setItem() registers the
 * model as observed field 0, so its property changes come back through onFieldChange() and
 * onChangeItem() as dirty bits. executeBindings() takes a snapshot of the bits and reads only the
 * model values that each bit needs. It adds internal bits for the branches it takes, then applies
 * text, colors, visibility, icons, the click listener and a background chosen by position. Rows
 * are created through inflate(), which checks the root tag.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.telchat.person.model.ProfileViewModel;
import com.norvilia.withme.ui.imageview.CircleImageView;

public class CallRecordListItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final CircleImageView avatar;
    public final FrameLayout avatarLayout;
    private final LinearLayout actionLayout;
    private final RelativeLayout root;
    private final WMTextView statusText;
    private final WMImageView typeIcon;
    public final WMTextView nameText;
    public final WMTextView timeText;
    private final WMImageView recordIcon;
    /**
     * 0x1 is a new item and 0x200 a full rebind. 0x2 to 0x100 are single properties, as in
     * onChangeItem. Higher bits are set only inside executeBindings() and never outlive one pass.
     */
    private long mDirtyFlags = -1;
    /**
     * The last item passed to setItem(); it may be null, and every read below checks for that.
     */
    private ProfileViewModel item;

    static {
        // Only the avatar views are found by id, at binding indices 7 and 8; the other bound views
        // are found by tag in mapBindings().
        sViewsWithIds.put(R.id.avatar_layout, 7);
        sViewsWithIds.put(R.id.avatar, 8);
    }

    public CallRecordListItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observable fields; field 0 is the item registered in setItem().
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.avatar = (CircleImageView) bindings[8];
        this.avatarLayout = (FrameLayout) bindings[7];
        this.root = (RelativeLayout) bindings[0];
        // Views found through their binding tag have that tag reset to null once they are mapped.
        this.root.setTag(null);
        this.recordIcon = (WMImageView) bindings[3];
        this.recordIcon.setTag(null);
        this.actionLayout = (LinearLayout) bindings[4];
        this.actionLayout.setTag(null);
        this.typeIcon = (WMImageView) bindings[5];
        this.typeIcon.setTag(null);
        this.statusText = (WMTextView) bindings[6];
        this.statusText.setTag(null);
        this.nameText = (WMTextView) bindings[2];
        this.nameText.setTag(null);
        this.timeText = (WMTextView) bindings[1];
        this.timeText.setTag(null);
        setRootTag(root);
        // Starts with a full rebind, so the first pass fills every view even before setItem() is
        // called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x200 alone is in every mask that executeBindings()
            // tests, so it stands for all properties.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit, including the starting value -1, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setItem(ProfileViewModel Item) {
        // Swaps the observed object for local field 0 before the field is stored, so changes to
        // the old item stop reaching onFieldChange().
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            // Every mask in executeBindings() includes 0x1, so a new item refreshes every view.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its item property changed, then a rebind is
        // requested.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the only observed field; changes from any other field return false and mark
        // nothing.
        switch (localFieldId) {
            case 0:
                return onChangeItem((ProfileViewModel) object, fieldId);
        }
        return false;
    }

    // Maps a changed property id of the item to its dirty flag bit
    private boolean onChangeItem(ProfileViewModel Item, int fieldId) {
        // Ids map to bits as used in executeBindings(): 3 to 0x2 position, 12 to 0x4 click listener, 18 to 0x8
        // time and 4 to 0x10 count. 19 goes to 0x20 call type, 16 to 0x40 name, 1 to 0x80 record
        // visibility and 8 to 0x100 status. 0 goes to 0x1 and redraws everything.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 1: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 3: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 4: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 8: {
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 12: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 16: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 18: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 19: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            // Unknown property ids return false, which leaves the row as it is.
            default: {
                return false;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are taken and cleared in one locked step; a change that arrives during
            // this pass sets new bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int callTypeTextColor = 0;
        int timeTextColor = 0;
        Drawable typeDrawable = null;
        int callType = 0;
        String timeString = null;
        String nameString = null;
        int statusTextColor = 0;
        // The item is read once into a local, so the whole pass uses one model even if setItem()
        // runs in the meantime.
        ProfileViewModel currentItem = item;
        int countIsZero = 0;
        int positionType = 0;
        int recordIconVisibility;
        String statusString;
        int isBottom;
        int actionLayoutVisibility;
        View.OnClickListener clickListener;
        // Any of the ten property bits from 0x1 to 0x200 runs the model reads below; with none
        // set, the else branch zeroes every value.
        if ((0x3ffL & dirtyFlags) != 0L) {
            // Each mask is the property's own bit plus 0x1 and 0x200, so 0x205 covers the click
            // listener; with no item the value becomes null.
            if ((0x205L & dirtyFlags) != 0L && currentItem != null) {
                clickListener = currentItem.getClickListener();
            } else {
                clickListener = null;
            }
            if ((0x301L & dirtyFlags) != 0L && currentItem != null) {
                statusString = currentItem.getStatusText();
            } else {
                statusString = null;
            }
            if ((0x281L & dirtyFlags) != 0L) {
                boolean recordVisible;
                if (currentItem != null) {
                    recordVisible = currentItem.isRecordVisible();
                } else {
                    recordVisible = false;
                }
                if ((0x281L & dirtyFlags) != 0L) {
                    if (recordVisible) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                // Visibility 0 is View.VISIBLE and 8 is View.GONE, so a null item hides the record
                // icon.
                recordIconVisibility = recordVisible ? 0 : 8;
            } else {
                recordIconVisibility = 0;
            }
            if ((0x221L & dirtyFlags) != 0L) {
                if (currentItem != null) {
                    callType = currentItem.getCallType();
                }
                int isCallOut;
                // Only call type 1 selects ic_callout and app_gray_l status text; any other value,
                // including 0 when there is no item, selects ic_callout_miss and app_red.
                if (callType == 1) {
                    isCallOut = 1;
                } else {
                    isCallOut = 0;
                }
                if ((0x4000L & dirtyFlags) != 0L) {
                    if (isCallOut != 0) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((0x221L & dirtyFlags) != 0L) {
                    if (isCallOut != 0) {
                        dirtyFlags = dirtyFlags | 0x200000L | 0x2000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x100000L | 0x1000000L;
                    }
                }
                if (isCallOut != 0) {
                    typeDrawable = DynamicUtil.getDrawableFromResource(typeIcon, R.drawable.ic_callout);
                } else {
                    typeDrawable = DynamicUtil.getDrawableFromResource(typeIcon, R.drawable.ic_callout_miss);
                }
                // The status color is resolved here from statusText's resources and is applied
                // together with the icon under mask 0x221.
                statusTextColor = isCallOut != 0 ? DynamicUtil.getColorFromResource(statusText, R.color.app_gray_l)
                        : DynamicUtil.getColorFromResource(statusText, R.color.app_red);
            }
            if ((0x209L & dirtyFlags) != 0L && currentItem != null) {
                timeString = currentItem.getTimeText();
            }
            if ((0x241L & dirtyFlags) != 0L && currentItem != null) {
                nameString = currentItem.getNameText();
            }
            if ((0x231L & dirtyFlags) != 0L) {
                // A null item counts as a count of 0.
                if ((currentItem != null ? currentItem.getCount() : 0) == 0) {
                    countIsZero = 1;
                } else {
                    countIsZero = 0;
                }
                if ((0x211L & dirtyFlags) != 0L) {
                    if (countIsZero != 0) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                // Bit 0x4000 records a non-zero count; the second stage reads it to decide whether
                // the time text takes its color from the call type.
                if ((0x231L & dirtyFlags) != 0L) {
                    if (countIsZero != 0) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                if ((0x211L & dirtyFlags) != 0L) {
                    // A count of 0 hides the action layout (8 is View.GONE); any other count shows
                    // it.
                    actionLayoutVisibility = countIsZero != 0 ? 8 : 0;
                } else {
                    actionLayoutVisibility = 0;
                }
            } else {
                actionLayoutVisibility = 0;
            }
            if ((0x203L & dirtyFlags) != 0L) {
                if (currentItem != null) {
                    positionType = currentItem.getPositionType();
                }
                // Position type 3 selects the bottom background; any other value sets 0x4000000,
                // so the top and single checks run next.
                if (positionType == 3) {
                    isBottom = 1;
                } else {
                    isBottom = 0;
                }
                if ((0x203L & dirtyFlags) != 0L) {
                    if (isBottom != 0) {
                        dirtyFlags = 0x8000000L | dirtyFlags;
                    } else {
                        dirtyFlags = 0x4000000L | dirtyFlags;
                    }
                }
            } else {
                isBottom = 0;
            }
        } else {
            // Defaults for a pass with no property bit set; every view update below is skipped in
            // that case.
            statusString = null;
            isBottom = 0;
            typeDrawable = null;
            actionLayoutVisibility = 0;
            clickListener = null;
            timeString = null;
            recordIconVisibility = 0;
            statusTextColor = 0;
            callType = 0;
            nameString = null;
            countIsZero = 0;
        }
        int isTop;
        // Second stage, reached through bits set above: 0x4000 for a non-zero count, or 0x4000000
        // when the row is not at the bottom.
        if ((0x4004000L & dirtyFlags) != 0L) {
            if ((0x4000L & dirtyFlags) != 0L) {
                int isCallOutForTime;
                // The call type is read again from the item here; with no item, the value from the
                // first stage is used.
                if ((currentItem != null ? currentItem.getCallType() : callType) == 1) {
                    isCallOutForTime = 1;
                } else {
                    isCallOutForTime = 0;
                }
                if ((0x4000L & dirtyFlags) != 0L) {
                    if (isCallOutForTime != 0) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((0x221L & dirtyFlags) != 0L) {
                    if (isCallOutForTime != 0) {
                        dirtyFlags = dirtyFlags | 0x200000L | 0x2000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x100000L | 0x1000000L;
                    }
                }
                // For a non-zero count, call type 1 gives font_black time text and any other type
                // gives app_red; for example, count 3 with type 2 gives red.
                callTypeTextColor = isCallOutForTime != 0 ? DynamicUtil.getColorFromResource(timeText, R.color.font_black)
                        : DynamicUtil.getColorFromResource(timeText, R.color.app_red);
            }
            if ((0x4000000L & dirtyFlags) != 0L) {
                if (currentItem != null) {
                    positionType = currentItem.getPositionType();
                }
                // Position type 2 selects the top background; any other value sets 0x400000, so
                // the single check runs.
                if (positionType == 2) {
                    isTop = 1;
                } else {
                    isTop = 0;
                }
                if ((0x4000000L & dirtyFlags) != 0L) {
                    if (isTop != 0) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
            } else {
                isTop = 0;
            }
        } else {
            isTop = 0;
        }
        if ((0x231L & dirtyFlags) != 0L) {
            // A count of 0 gives font_black time text whatever the call type; otherwise the
            // call-type color chosen above is used.
            timeTextColor = countIsZero != 0 ? DynamicUtil.getColorFromResource(timeText, R.color.font_black) : callTypeTextColor;
        }
        // Row background depends on the item's position in its group
        Drawable rootBackground;
        // Reached only when neither bottom nor top matched: position type 1 gives the fully
        // rounded selector, and any other type, such as 0 with no item, gives the center one.
        if ((0x400000L & dirtyFlags) != 0L) {
            int isSingle;
            if (positionType == 1) {
                isSingle = 1;
            } else {
                isSingle = 0;
            }
            if ((0x400000L & dirtyFlags) != 0L) {
                if (isSingle != 0) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
            rootBackground = isSingle != 0 ? DynamicUtil.getDrawableFromResource(this.root, R.drawable.selector_white_round_item_all)
                    : DynamicUtil.getDrawableFromResource(this.root, R.drawable.selector_white_round_item_center);
        } else {
            rootBackground = null;
        }
        // When the row is not at the bottom, a top match replaces the choice above; when it is at
        // the bottom, this resets the value to null before the next step.
        if ((0x4000000L & dirtyFlags) != 0L) {
            if (isTop != 0) {
                rootBackground = DynamicUtil.getDrawableFromResource(this.root, R.drawable.selector_white_round_item_top);
            }
        } else {
            rootBackground = null;
        }
        // A bottom match sets its selector last, so types 3, 2 and 1 end with the bottom, top and
        // fully rounded selectors, and any other type with the center one.
        if ((0x203L & dirtyFlags) != 0L) {
            if (isBottom != 0) {
                rootBackground = DynamicUtil.getDrawableFromResource(this.root, R.drawable.selector_white_round_item_bottom);
            }
        } else {
            rootBackground = null;
        }
        // The background is applied only when the position or a full change is dirty, since every
        // selector choice above depends on 0x203.
        if ((0x203L & dirtyFlags) != 0L) {
            ViewBindingAdapter.setBackground(this.root, rootBackground);
        }
        if ((0x205L & dirtyFlags) != 0L) {
            // A null listener, as when there is no item, clears the row's listener.
            this.root.setOnClickListener(clickListener);
        }
        if ((0x281L & dirtyFlags) != 0L) {
            recordIcon.setVisibility(recordIconVisibility);
        }
        if ((0x211L & dirtyFlags) != 0L) {
            actionLayout.setVisibility(actionLayoutVisibility);
        }
        if ((0x221L & dirtyFlags) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(typeIcon, typeDrawable);
            // The icon and the status color always change together, both driven by the call type.
            statusText.setTextColor(statusTextColor);
        }
        if ((0x301L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(statusText, statusString);
        }
        if ((0x241L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(nameText, nameString);
        }
        if ((0x209L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(timeText, timeString);
        }
        if ((0x231L & dirtyFlags) != 0L) {
            // The time color is written after the time text and depends on both the count and the
            // call type.
            timeText.setTextColor(timeTextColor);
        }
    }

    public static CallRecordListItemBinding inflate(View root, DataBindingComponent bindingComponent) {
        // Rejects roots from any other layout before a binding is built.
        if (!"layout/layout_callrecord_list_item_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new CallRecordListItemBinding(bindingComponent, root);
    }
}
