/*
 * Base record for one timeline entry: type code, timestamps, day label, unread flag and owning
 * user. Its checkArgs chain is extended by subclasses, which run their own rules first and then
 * call super. Each failing rule is logged under the checkArgs tag with the concrete class name,
 * and checkArgs returns false at the first failure. Entries built without a user are attributed to
 * the current account from UserStore.
 */
package com.norvilia.withme.module.timeline.adapter.groupmodel;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.model.WMUser;

/**
 * 条目
 */

public class ItemData extends GsonBean {
    public int type = 0;
    public long publishTime;
    public long showTimestamp;
    public String day;
    private boolean isUnRead = false;
    private WMUser user;

    public ItemData(int type) {
        this(type, false);
    }

    public ItemData(int type, boolean isUnRead) {
        this.type = type;
        this.isUnRead = isUnRead;
        // Fills the user from UserStore at construction, so a freshly built entry passes the user
        // check without a setUser call.
        setUser(null);
    }

    public boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(boolean unRead) {
        isUnRead = unRead;
    }

    public WMUser getUser() {
        return user;
    }

    public void setUser(WMUser user) {
        // A null argument yields a new WMUser copied from UserStore's id, nickname, mobile and
        // avatar, rather than clearing the field.
        if(user==null){
            this.user = new WMUser();
            this.user.setUid(UserStore.getUserId());
            this.user.setNickName(UserStore.getNickName());
            this.user.setMobile(UserStore.getMobile());
            this.user.setPhoto(UserStore.getAvatar());
        }else {
            this.user = user;
        }
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(long showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean checkArgs() {
        // No constructor sets day, so every entry fails here until setDay is called.
        if (day == null) {
            log("日期为空");
            return false;
        }
        if (user == null) {
            log("user为空");
            return false;
        }
        return true;
    }

    protected void log(String message) {
        Logger.log("checkArgs", ItemData.this.getClass().getSimpleName() + ":" + message);
    }

    @Override
    public String toString() {
        return "ItemData{" +
                "type=" + type +
                ", publishTime=" + publishTime +
                ", showTimestamp=" + showTimestamp +
                ", day='" + day + '\'' +
                ", isUnRead=" + isUnRead +
                ", user=" + user +
                '}';
    }
}
