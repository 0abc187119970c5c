package com.norvilia.withme.module.telchat.person.model;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * Observable binding model; the numbers passed to notifyPropertyChanged are generated binding property ids.
 */
public class PersonItemViewModel extends BaseObservable {

    /**
     * All fields start as null or 0 until their setters run.
     */
    private String title;
    private String subtitle;
    private String hint;

    private int iconResId;
    private View.OnClickListener clickListener;

    public String getTitle() {
        return title;
    }

    /**
     * The value is stored before notifying, because bound views re-read getTitle when the id
     * fires.
     */
    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(18);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyPropertyChanged(7);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
        notifyPropertyChanged(9);
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * The icon stays 0 until set, and Android never uses 0 as a resource id.
     */
    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
        notifyPropertyChanged(15);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        notifyPropertyChanged(12);
    }

    /**
     * The coupon row shows the hint (expiry text) as its amount line, id 9.
     */
    public String getAmount() {
        return hint;
    }

    /**
     * The coupon row's use state (0 unused) is kept in the icon field, id 15.
     */
    public int getUseState() {
        return iconResId;
    }
}
