package com.norvilia.withme.module.telchat.person.model;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * Observable binding model; the numbers passed to notifyPropertyChanged are generated binding property ids.
 */
public class ProfileViewModel extends BaseObservable {

    /**
     * Fields start as null, 0 or false, and a binding shows those until the matching setter runs.
     */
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

    /**
     * Each setter stores the value before notifying, so a binding that re-reads the getter on
     * notification sees the new value.
     */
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

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
