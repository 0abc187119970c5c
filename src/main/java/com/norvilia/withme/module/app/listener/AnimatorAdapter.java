package com.norvilia.withme.module.app.listener;

import android.animation.AnimatorListenerAdapter;

/**
 * 动画监听的空实现，只需覆盖用到的回调;
 */
public abstract class AnimatorAdapter extends AnimatorListenerAdapter {
}
