/*
 * Declares one callback that receives a consecutive-click count as an int.
 */
package com.norvilia.withme.module.app.listener;

/**
 * 连续点击监听
 */
public interface ClickCountListener {

    public void onCount(int count);
}
