/*
 * Shows a short message in its own overlay window near an anchor point, with no touch or focus,
 * and removes it after a delay. show() builds the view through a Toast, measures it, turns the
 * right/bottom anchor into top-left offsets and stores the instance in a static field, dismissing
 * the one before it. display() must then be called to add the view to the window manager and
 * schedule dismiss(). dismiss() clears the view and manager, so later calls do nothing.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilia.withme.R;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.ScreenUtils;

/**
 * 悬浮窗口
 */

public class FloatingToast {

    /**
     * Single shared instance; show() dismisses the previous one before replacing it.
     */
    private static FloatingToast current;

    private WindowManager windowManager;
    private int duration;
    private View view;
    private int xOffset;
    private int yOffset;
    private Context appContext;

    public FloatingToast(Context context){
        this.appContext = context.getApplicationContext();
    }

    /**
     * 创建悬浮窗口
     * @param context 上下文
     * @param exact 展示layout
     * @param text 文本
     * @param duration 持续时间
     * @param xOffset 右侧锚点横坐标
     * @param yOffset 底部锚点纵坐标
     */
    public static FloatingToast show(Context context,int exact, CharSequence text, int duration, int xOffset, int yOffset){
        // This removes the old window only if it was actually displayed, because dismiss() needs
        // both windowManager and view set.
        if(current != null)
            current.dismiss();
        current = new FloatingToast(context);
        View view = View.inflate(context, exact, null);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);//设置view
        // The inflated layout must contain a TextView with id toast_text; otherwise findViewById
        // returns null and setText throws.
        TextView textview = (TextView) view.findViewById(R.id.toast_text);
        textview.setText(text);//设置文本
        current.view = toast.getView();
        //测量尺寸
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        current.duration = duration;
        // Converts the right anchor to a left edge. For example, with anchor x 500, measured width
        // 200 and dpToPx(20) returning 40, the offset is 500 - 200 - 40 = 260.
        current.xOffset = xOffset - view.getMeasuredWidth() -  ScreenUtils.dpToPx(20);
        current.yOffset = yOffset - ScreenUtils.dpToPx(20);
        return current;
    }


    public void display(){
        if(view != null){
            // If another app is in front, the view is dropped, so this instance can no longer be
            // displayed and dismiss() does nothing.
            if(!AppUtils.isOtherAppOnTop(appContext)){
                windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams  params =new WindowManager.LayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_TOAST;  //设置window type
                // TOP|LEFT gravity makes params.x and params.y measure from the top-left corner,
                // which matches the offsets computed in show().
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置对话框的高  
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;   //设置对话框的宽度
                params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//设置对话框属性
                params.format = PixelFormat.TRANSLUCENT;
                params.x = xOffset;
                params.y = yOffset;
                windowManager.addView(view, params);
                // new Handler() binds to the calling thread's looper, so display() must run on a
                // thread that has one. The delayed dismiss does nothing if the view was already
                // removed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismiss();
                    }
                }, duration);
            }else{
                view = null;
            }
        }
    }

    public void dismiss(){
        if(windowManager != null && view != null) {
            windowManager.removeView(view);
            view = null;
            windowManager = null;
        }
    }
}
