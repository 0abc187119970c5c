package com.norvilia.withme.module.timeline.adapter.historymodel;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.model.WMUser;

/**
 * 时光流消息项
 */
public class ItemData extends GsonBean {
    public int type;
    public long showTimestamp;
    private boolean isUnRead;
    private WMUser user;

    public ItemData(int type, boolean isUnRead) {
        this.type = type;
        this.isUnRead = isUnRead;
        setUser(null);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(long showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    public WMUser getUser() {
        return user;
    }

    public void setUser(WMUser user) {
        if (user == null) {
            this.user = new WMUser();
            this.user.setUid(UserStore.getUserId());
            this.user.setNickName(UserStore.getNickName());
            this.user.setMobile(UserStore.getMobile());
            this.user.setPhoto(UserStore.getAvatar());
        } else {
            this.user = user;
        }
    }

    public boolean checkArgs() {
        if (user == null) {
            log("user为空");
            return false;
        }
        return true;
    }

    protected void log(String message) {
        Logger.log("checkArgs", getClass().getSimpleName() + ":" + message);
    }

    @Override
    public String toString() {
        return "ItemData{" +
                "type=" + type +
                ", showTimestamp=" + showTimestamp +
                ", isUnRead=" + isUnRead +
                ", user=" + user +
                '}';
    }
}
