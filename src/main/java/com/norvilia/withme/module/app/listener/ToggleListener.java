/*
 * Declares one callback that receives the new on or off state as a boolean.
 */
package com.norvilia.withme.module.app.listener;

/**
 * 切换监听;
 */
public interface ToggleListener {

    void onToggle(boolean toggle);

}
