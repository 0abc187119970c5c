/*
 * A horizontal layout holding exactly two children: a front view and a back view. It records the
 * back view's width for the reveal distance and animates its own scroll with a Scroller through
 * computeScroll(). The child check runs after inflation, so it must be inflated with its two
 * children.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SlideView extends LinearLayout {
    private Context context;
    private Scroller scroller;

    private OnSlideListener slideListener;

    private View backView;

    private final float slideRatio = 3.0f;
    private int backWidth = 100;

    private int startX = 0;
    private int endX = 0;

    private boolean slidable = true;

    private boolean autoClose = true;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews(){
        context = getContext();
        scroller = new Scroller(context);
        setOrientation(HORIZONTAL);
        // Checked in onFinishInflate because children exist only after inflation; any other count
        // throws.
        if(getChildCount() != 2){
            throw new IllegalArgumentException("SlideView内需要包含2个子View");
        }
        backView = getBackView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //测量后获得后视图宽度
        backWidth = backView.getMeasuredWidth();
        //假如为空则通过尺寸获得
        if(backWidth == 0){
            // Fallback of 75 dp, rounded; at density 2 this is 150 px.
            backWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
            		75, getResources().getDisplayMetrics()));
        }
    }

    /**
     * 获取前面可见的Item部分View
     */
    public View getFrontView(){
        return getChildAt(0);
    }

    /**
     * 获取背后隐藏的View
     */
    public View getBackView(){
        return getChildAt(1);
    }

    public void setOnSlideListener(OnSlideListener listener){
        this.slideListener = listener;
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current position and invalidates, which triggers
        // another computeScroll until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    public static interface OnSlideListener{
    }
}
