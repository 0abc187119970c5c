package com.norvilia.withme.module.timeline.adapter.historymodel;

/**
 * 限时消息（含未读信息）
 */
public abstract class LimitData extends ItemData {
    public LimitData(int type, boolean isUnRead) {
        super(type, isUnRead);
    }

    /**
     * 消息有效时间
     */
    public abstract int getEffectTime();

    /**
     * 获取未读消息数量
     */
    public abstract int getUnreadCount();

    /**
     * 时光消息总数
     */
    public abstract int getAllCount();

    @Override
    public boolean checkArgs() {
        if (getEffectTime() <= 0) {
            log("effectTime 不能<=0");
            return false;
        }
        if (getUnreadCount() <= 0) {
            log("参数错误: unreadCount=" + getUnreadCount());
            return false;
        }
        return super.checkArgs();
    }
}
