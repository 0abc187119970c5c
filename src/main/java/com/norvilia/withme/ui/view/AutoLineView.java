/*
 * Lays out children left to right and wraps them onto new rows. onMeasure computes each child's
 * rectangle and stores it in childBounds, and onLayout then applies these rectangles unchanged. A
 * child's left edge comes from getChildLeft, which walks back along the current row adding widths
 * plus an 8 px gap. A row wraps once the summed widths reach the available width, and onLayout
 * relies on onMeasure having run for the same children.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Hashtable;

/**
 * 自动换行的LinearLayout
 */
public class AutoLineView extends LinearLayout{

    public AutoLineView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scratch edges for the child being placed, reset at the start of every measure pass.
     */
    int curLeft;
    int curRight;
    int curTop;
    int curBottom;
    /**
     * Written by onMeasure and read by onLayout, keyed by child view; each pass overwrites a
     * child's entry.
     */
    Hashtable<View,ChildBounds> childBounds = new Hashtable<View, ChildBounds>();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int allWidth = 0;
        int line = 0;
        int rowBottom = 0;
        int count = this.getChildCount();
        curLeft = 0;
        curRight = 0;
        curTop = 0;
        curBottom = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A measure spec of 0 is UNSPECIFIED, so each child reports its natural size whatever
            // width is available.
            child.measure(0, 0); // 通知子组件进行测量子组件的大小

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            allWidth = allWidth + childWidth ;
            ChildBounds bounds = new ChildBounds(this);
            // i - line is the child's position within the current row, counted from the row's
            // first child.
            curLeft = getChildLeft(i-line, i);
            curRight = curLeft + child.getMeasuredWidth();
            int paddingtop = 0; //垂直间距
            // The wrap test sums child widths only, without the 8 px gaps or padding; a wrapped
            // child starts at 0 and moves below the lowest child laid out so far.
            if(allWidth >= width){
                curLeft = 0;
                curRight = curLeft + child.getMeasuredWidth();
                curTop = rowBottom + paddingtop;
                line = i;
                // the wrapped child starts the new line's accumulated width
                allWidth = childWidth;
            }
            curBottom = curTop + child.getMeasuredHeight();
            rowBottom = Math.max(rowBottom, curBottom);
            bounds.left = curLeft;
            bounds.top = curTop;
            bounds.right = curRight;
            bounds.bottom = curBottom;
            childBounds.put(child, bounds);
        }
        // The height is the bottom of the lowest child, 0 when there are no children.
        setMeasuredDimension(width, rowBottom);
    }

    /**
     * Recurses along the row: position 0 gets the left padding, and each later position adds the
     * previous child's width plus 8 px. With padding 0 and widths 40 and 60, positions 0, 1 and 2
     * start at 0, 48 and 116.
     */
    public int getChildLeft(int currentLinePos,int i){
        int step = 8;
        if(currentLinePos > 0){
            int pos = currentLinePos -1;
            int childLeft = getChildLeft(pos,i-1);
            View lastChildView = getChildAt(i-1);
            int left = childLeft + lastChildView.getMeasuredWidth() +step;
            return left;
        }
        return getPaddingLeft();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ChildBounds bounds = childBounds.get(child);
            if (bounds != null) {
                // Bounds are relative to this view, and a child with no stored bounds is not
                // repositioned.
                child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        }
    }

    /**
     * Where onMeasure placed a child, for onLayout.
     */
    class ChildBounds {
        int left;
        int top;
        int right;
        int bottom;

        ChildBounds(ViewGroup parent) {
        }
    }
}
