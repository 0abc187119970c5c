/*
 * Holds display state for two kinds of bound rows, a profile header and a call-record row, and
 * fires a property change after most setters so bound views refresh. The call-record accessors
 * reuse profile fields and ids: getNameText reads nickName, and several setters in the two groups
 * send the same id, so a listener on one id hears both. One click listener field serves both row
 * kinds.
 */
package com.norvilia.withme.module.telchat.person.model;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * Observable binding model; the numbers passed to notifyPropertyChanged are generated binding property ids.
 */
public class ProfileViewModel extends BaseObservable {

    private String nickName;
    private int age;
    private String city;
    private int textColor;
    private String phone;
    private String signature;
    private boolean visible;
    private int type;
    private View.OnClickListener clickListener;


    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
        notifyPropertyChanged(4);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyPropertyChanged(19);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyPropertyChanged(1);
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        notifyPropertyChanged(2);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        notifyPropertyChanged(18);
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
        notifyPropertyChanged(16);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
        notifyPropertyChanged(8);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        notifyPropertyChanged(3);
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Stores the listener without notifying; setOnClickListener below writes the same field and
     * also notifies id 12.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Call record rows (CallRecordListItemBinding): the ids are the ones the binding listens to.
     */
    private boolean angel;
    private String photo;
    private int recordType;
    private int accepted;
    private String statusText;
    private String timeText;
    private int cornerType;

    public boolean isAngel() {
        return angel;
    }

    /**
     * An angel row shows the record icon.
     */
    public void setAngel(boolean angel) {
        this.angel = angel;
        // Sends id 1, the same id setVisible sends, so a binding listening to it refreshes on
        // either call; isRecordVisible reads this same flag.
        notifyPropertyChanged(1);
    }

    public boolean isRecordVisible() {
        return angel;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        // Assigns without a change notification, unlike the other setters in this class.
        this.photo = photo;
    }

    /**
     * 0 a call received (missed), 1 a call made.
     */
    public void setRecordType(int recordType) {
        this.recordType = recordType;
        // Sends id 19, which setTextColor also sends; the binding reads the value back through
        // getCallType.
        notifyPropertyChanged(19);
    }

    public int getCallType() {
        return recordType;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
        // The accepted value reaches the binding only through getCount, and its id 4 is shared
        // with setAge.
        notifyPropertyChanged(4);
    }

    public int getCount() {
        return accepted;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
        notifyPropertyChanged(8);
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
        // Id 18 is also sent by setPhone, so either setter refreshes whatever listens to it.
        notifyPropertyChanged(18);
    }

    /**
     * Call rows show the profile nickname field, so setNickName drives the name on both row kinds.
     */
    public String getNameText() {
        return nickName;
    }

    /**
     * 1 the only row, 2 the first, 3 the last, 0 in between.
     */
    public void setCornerType(int cornerType) {
        this.cornerType = cornerType;
        // Example: a one-row list gives its row 1, and a three-row list gives 2, 0, 3 from top to
        // bottom; getPositionType returns the value, and setType shares id 3.
        notifyPropertyChanged(3);
    }

    public int getPositionType() {
        return cornerType;
    }

    /**
     * Writes the same field as setClickListener, but notifies id 12 so a bound row picks up the
     * new listener.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        notifyPropertyChanged(12);
    }
}
