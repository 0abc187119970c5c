/*
 * A ClickDetector fixed at a 1000 ms window and a required count of 2, which turns a double click
 * into a call to onMultiClick.
 */
package com.norvilia.withme.module.app.listener;

/**
 * 连续点击达到2次时回调；
 */
public abstract class MultiClickListener extends ClickDetector {

    public MultiClickListener() {
        super(1000);
        setRequiredCount(2);
    }

    @Override
    public final void onClickCount(int count) {
        if (count < 2) return;
        onMultiClick();
    }

    public abstract void onMultiClick();
}
