/*
 * Observable data-binding model for one row in the payment lists. Most setters store their field
 * and call notifyPropertyChanged with the id the binding listens to, so bound views refresh;
 * setClickListener, setPhoto, setHighlighted and setValid notify nothing. The accessors further
 * down let cash-list rows reuse the same fields under other names: amount is price, position is
 * quantity, channel is status, the check mark is selected, the check icon is enabled and the arrow
 * is expanded. Writing either name changes what both report.
 */
package com.norvilia.withme.module.telchat.pay.model;

import android.databinding.BaseObservable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

public class PayItemModel extends BaseObservable {


    private String price;

    private SpannableString description;

    private String message;

    private boolean selected;

    private String title;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
        notifyPropertyChanged(6);
    }

    public SpannableString getDescription() {
        return description;
    }

    public void setDescription(SpannableString description) {
        this.description = description;
        notifyPropertyChanged(13);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        notifyPropertyChanged(14);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyPropertyChanged(15);
    }

    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyPropertyChanged(17);
    }

    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Also drives enabled. For example, setStatus(3) leaves enabled false, so a cash row with
     * channel 3 gets false from isCheckIconVisible, while 1, 2 or 4 give true.
     */
    public void setStatus(int status) {
        this.status = status;
        notifyPropertyChanged(19);
        setEnabled(status != 3);
    }

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyPropertyChanged(11);
    }

    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        notifyPropertyChanged(3);
    }

    private View.OnClickListener clickListener;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Stores the listener without notifying. setOnClickListener writes the same field and does
     * notify, so a bound view sees a change only through that one.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(2);
    }

    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyPropertyChanged(10);
    }

    /**
     * Cash list rows (CashListItemBinding): the ids are the ones the binding listens to.
     */
    private String date;
    private String photo;
    private boolean highlighted;
    private boolean valid;

    /**
     * Returns the date field, which only setDate writes.
     */
    public String getTime() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
        notifyPropertyChanged(17);
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * An earning that counts (a call of 5 minutes or more).
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * The amount text; its spans are dropped, since the row shows it as plain text.
     */
    public void setPrice(Spannable price) {
        // Null stays null. Otherwise the plain string goes through setPrice(String), which
        // notifies the binding.
        setPrice(price == null ? null : price.toString());
    }

    public String getAmount() {
        return price;
    }

    /**
     * 1 the only row, 2 the first, 3 the last, 0 in between.
     */
    public void setRadiusType(int radiusType) {
        // The radius type is kept in quantity. getPosition and getQuantity both return it, and a
        // later setQuantity overwrites it.
        setQuantity(radiusType);
    }

    public int getPosition() {
        return quantity;
    }

    /**
     * 1 Alipay, 2 WeChat, 3 no source, 4 gift.
     */
    public int getChannel() {
        return status;
    }

    /**
     * A finished trade shows the check mark, else the checking icon.
     */
    public boolean isCheckOk() {
        return selected;
    }

    public boolean isCheckIconVisible() {
        return enabled;
    }

    public boolean isArrowVisible() {
        return expanded;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        notifyPropertyChanged(12);
    }
}
