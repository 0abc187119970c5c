/*
 * Abstract base for time-limited entries, whose subclasses supply effect time, message and counts
 * from the data they wrap.
 */
package com.norvilia.withme.module.timeline.adapter.groupmodel;

/**
 * 一条时限节点
 */


public abstract class LimitData extends ItemData {
    public LimitData(int type) {
        super(type, true);
    }

    @Override
    public boolean checkArgs() {
        if (type != 10) {
            log("type 不匹配");
            return false;
        }
        if (getEffectTime() <= 0) {
            log("effectTime 不能<=0");
            return false;
        }
        // Requires 0 < unread <= all: with 3 children and 2 unread it passes, while 0 unread, or
        // more unread than children, fails.
        if (getUnreadCount() > getAllCount() || getUnreadCount() <= 0) {
            log("参数错误: unreadCount=" + getUnreadCount() + ";allCount=" + getAllCount());
            return false;
        }
        return super.checkArgs();
    }

    public abstract int getEffectTime();

    public abstract String getMessage();

    public abstract int getUnreadCount();

    public abstract int getAllCount();

}
