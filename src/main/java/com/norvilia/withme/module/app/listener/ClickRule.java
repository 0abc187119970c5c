package com.norvilia.withme.module.app.listener;

public interface ClickRule {

    /**
     * 最多可选中的数量
     */
    int getMaxCount();

    /**
     * 判断选中数量变化后是否仍在上限内
     *
     * @param selectedCount 当前已选中的数量
     * @param change        本次变化：+1 选中，-1 取消，0 仅刷新
     */
    boolean matches(int selectedCount, int change);
}
