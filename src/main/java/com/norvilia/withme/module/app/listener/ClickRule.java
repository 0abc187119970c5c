package com.norvilia.withme.module.app.listener;

public interface ClickRule {

    /**
     * 点击次数达到某个值后返回点击计数
     */
    int getCount();

    /**
     * 判断一个区间是否符合规范
     *
     * @param deltaMs      两次点击间隔时间
     * @param currentCount 当前的按钮次数
     */
    boolean matches(int deltaMs, int currentCount);
}
