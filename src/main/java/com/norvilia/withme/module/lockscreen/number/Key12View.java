/*
 * Builds a 4x3 numeric keypad by inflating a layout and pairing each key cell with an entry in a
 * parallel config table by index. Each usable key gets a touch listener that swaps its icon and
 * label color on press and release. On release the listener forwards the key's code to the single
 * KeyListener set through setKeyListener. The view also recomputes its own height from its width
 * whenever its size changes.
 */
package com.norvilia.withme.module.lockscreen.number;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.withme.R;

/**
 * 4行3列的数字键盘，布局来自 lockview_12keys
 * 点击事件作用在每个按键的子view上，按下和抬起时切换按键图片
 */
public class Key12View extends LinearLayout {

    /**
     * 定义键盘监听
     */
    public interface KeyListener {

        /**
         * 点击了一个按键
         *
         * @param keyValue 数字键为对应的ASCII值，空白键为32，删除键为-5
         */
        void onKeyPressed(int keyValue);
    }


    /**
     * 数字键的值，使用的是ASCII 0-9
     * 32 空白键
     * -5 删除键
     */
    static class KeyConfig {
        int normalRes;
        int pressedRes;
        int keyCode;

        KeyConfig(int normalRes, int pressedRes, int keyCode) {
            this.normalRes = normalRes;
            this.pressedRes = pressedRes;
            this.keyCode = keyCode;
        }

        int getNormalRes() {
            return normalRes;
        }

        int getPressedRes() {
            return pressedRes;
        }

        int getKeyCode() {
            return keyCode;
        }
    }

    /**
     * Order matters: entry i configures the cell whose id is keyViewIds[i], so the two arrays must
     * keep the same length and row-major order. The bottom-left entry has normalRes 0, so the
     * constructor gives that cell no touch listener and it never dispatches anything.
     */
    final KeyConfig[] keyConfigs = {
            //第一行
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '1'),
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '2'),
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '3'),
            //第二行
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '4'),
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '5'),
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '6'),
            //第三行
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '7'),
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '8'),
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '9'),
            //第四行
            new KeyConfig(0, 0, ' '),
            new KeyConfig(R.drawable.key_normal, R.drawable.key_pressed, '0'),
            new KeyConfig(R.drawable.key_del_normal, R.drawable.key_del_pressed, -5)
    };

    final int[] keyViewIds = {
            R.id.key1, R.id.key2, R.id.key3,
            R.id.key4, R.id.key5, R.id.key6,
            R.id.key7, R.id.key8, R.id.key9,
            R.id.key10, R.id.key11, R.id.key12
    };

    final int unsetIndex = -1;
    /**
     * Idle label color, restored on release and cancel after the white pressed color.
     */
    final int textColor = Color.rgb(0x38, 0x38, 0x38);

    public Key12View(Context context) {
        this(context, null);
    }

    KeyListener keyListener;

    public Key12View(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View keyWrapper = inflater.inflate(R.layout.lockview_12keys, this,
                true);
        for (int i = 0; i < keyViewIds.length; i++) {
            View subView = keyWrapper.findViewById(keyViewIds[i]);

            if (subView != null) {
                ImageView imageView = (ImageView) subView.findViewById(R.id.icon);
                TextView textView = (TextView) subView.findViewById(R.id.text);
                // A zero normal image marks a key with no action, so it gets neither an image nor
                // a touch listener.
                if (imageView != null && keyConfigs[i].getNormalRes() != 0) {
                    imageView.setOnTouchListener(new KeyTouchListener(textView, imageView, keyConfigs[i]));
                    imageView.setImageResource(keyConfigs[i].getNormalRes());
                }
                if (textView != null) {
                    textView.setTextColor(textColor);
                    // Only the space code and ASCII '0'..'9' (48..57) get a label, so the delete
                    // key, code -5, keeps whatever text the layout gives it.
                    if (keyConfigs[i].getKeyCode() == 32
                            || (keyConfigs[i].getKeyCode() >= 48 && keyConfigs[i].getKeyCode() <= 57)) {
                        textView.setText(String.valueOf((char) keyConfigs[i].getKeyCode()));
                    }
                }
            }
        }

    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //按4:3的比例根据宽度计算高度
        float horizotalGap = getResources().getDimension(R.dimen.lock_horizontalGap);
        float verticalGap = getResources().getDimension(R.dimen.lock_verticalGap);
        // Height is four thirds of the width left after two horizontal gaps, plus three vertical
        // gaps. For example, w=300 with both gaps 10 gives 4*280/3+30, which truncates to 403.
        int rightH = (int) (4 * (w - 2 * horizotalGap) / 3.0f + 3 * verticalGap);
        // Comparing with the current height ends the cycle: after requestLayout the next call sees
        // h equal to rightH and does nothing. Widths of 100 or less are left unchanged.
        if (rightH != h && w > 100) {
            getLayoutParams().width = w;
            getLayoutParams().height = rightH;
            requestLayout();
        }
    }

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Drops the key silently when no listener has been set.
     */
    public void dispatchKey(int keyValue) {
        if (keyListener != null) {
            keyListener.onKeyPressed(keyValue);
        }
    }

    class KeyTouchListener implements OnTouchListener {
        KeyConfig keyConfig;
        ImageView icon;
        TextView label;

        public KeyTouchListener(TextView label, ImageView icon, KeyConfig keyConfig) {
            this.keyConfig = keyConfig;
            this.icon = icon;
            this.label = label;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking removes the pointer index bits, so secondary-pointer actions fall to the
            // default branch and are ignored.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    icon.setImageResource(keyConfig.getPressedRes());
                    label.setTextColor(Color.WHITE);
                    break;
                // The code is dispatched only on release, wherever the finger lifts, so holding a
                // key does nothing until it is let go.
                case MotionEvent.ACTION_UP:
                    icon.setImageResource(keyConfig.getNormalRes());
                    dispatchKey(keyConfig.getKeyCode());
                    label.setTextColor(textColor);
                    break;
                // Cancel restores the idle look without dispatching, so a gesture taken over by a
                // parent produces no key.
                case MotionEvent.ACTION_CANCEL:
                    icon.setImageResource(keyConfig.getNormalRes());
                    label.setTextColor(textColor);
                    break;
                default:
                    break;
            }
            // Returning true for every action claims the whole gesture, which is what lets the
            // later UP or CANCEL reach this listener.
            return true;
        }

    }

}
