/*
 * Holds the typed digits of a four-digit password, shows progress with four dots and acts as the
 * keypad's KeyListener. A mode field drives a small state machine: 0 checks entries against the
 * stored password, 1 takes a first new password and 2 checks the repeat against it. Each outcome
 * is reported through one ConfirmListener. Callers pick the starting mode with reset() or
 * startSetting() before the user types.
 */
package com.norvilia.withme.module.lockscreen.number;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;

import java.util.ArrayList;

public class LockView extends LinearLayout implements Key12View.KeyListener {
    private ArrayList<View> passwordDots;
    private ConfirmListener confirmListener;
    /**
     * Digits are stored as their ASCII codes, not numeric values, so joinDigits can cast them
     * straight back to characters.
     */
    private ArrayList<Integer> inputDigits;
    private ArrayList<Integer> firstDigits;
    private int mode;
    private final int stageLimit = 2;
    private final int passwordLength = 4;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mode = 0;
        passwordDots = new ArrayList<View>();
        inputDigits = new ArrayList<Integer>();
        firstDigits = new ArrayList<Integer>();
        LayoutInflater.from(context).inflate(R.layout.lockscreen_lock_view, this, true);
        passwordDots.add(findViewById(R.id.password1));
        passwordDots.add(findViewById(R.id.password2));
        passwordDots.add(findViewById(R.id.password3));
        passwordDots.add(findViewById(R.id.password4));
        refreshDots();
    }

    public void reset() {
        inputDigits.clear();
        mode = 0;
    }

    public void startSetting() {
        inputDigits.clear();
        mode = 1;
    }

    private void refreshDots() {
        for (int i = 0; i < passwordLength; i++) {
            passwordDots.get(i).setVisibility(VISIBLE);
            // A dot is enabled for each digit typed so far; for example, two digits enable the
            // first two dots and disable the rest.
            passwordDots.get(i).setEnabled(i < inputDigits.size());
        }
    }

    private String joinDigits(ArrayList<Integer> digits) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.size(); i++) {
            // Each stored code is cast back to a char, so 49,50,51,52 becomes "1234".
            builder.append(Character.toString((char) digits.get(i).intValue()));
        }
        return builder.toString();
    }


    @Override
    public void onKeyPressed(int keyValue) {
        if (mode == 3)
            return;
        if (keyValue >= '0' && keyValue <= '9') {
            // A fifth digit is ignored, although the list is normally cleared as soon as it
            // reaches four.
            if (inputDigits.size() >= passwordLength)
                return;
            inputDigits.add(keyValue);
            if (confirmListener != null)
                confirmListener.onDigitEntered((char) (keyValue));
            switch (mode) {
                case 0:
                    // 验证模式，比较输入与已保存的密码
                    if (inputDigits.size() == passwordLength) {
                        String origin = UserStore.getLockPassword();
                        String inputString = joinDigits(inputDigits);
                        // Calling equals on inputString means a null stored password does not
                        // throw and simply counts as a failure.
                        if (inputString.equals(origin)) {
                            if (confirmListener != null) {
                                confirmListener.onVerified(true);
                            }
                        } else {
                            if (confirmListener != null) {
                                confirmListener.onVerified(false);
                            }
                        }
                    }
                    break;
                case 1:
                    if (inputDigits.size() == passwordLength) {
                        // The first entry is copied out before inputDigits is cleared, because the
                        // repeat reuses the same list.
                        firstDigits.clear();
                        for (int i = 0; i < passwordLength; i++) {
                            firstDigits.add(inputDigits.get(i));
                        }
                        if (confirmListener != null)
                            confirmListener.onFirstInput(joinDigits(firstDigits));
                        inputDigits.clear();
                        // Clearing here, before refreshDots, shows empty dots right away for the
                        // repeat.
                        mode = 2;
                    }
                    break;
                case 2:
                    if (inputDigits.size() == passwordLength) {
                        String newKey = joinDigits(inputDigits);
                        if (newKey.equals(joinDigits(firstDigits))) {
                            UserStore.setLockPassword(joinDigits(inputDigits));
                            if (confirmListener != null)
                                confirmListener.onConfirmed(true);
                        } else {
                            if (confirmListener != null)
                                confirmListener.onConfirmed(false);
                        }
                        // Both outcomes return to mode 1, so after a mismatch the user must enter
                        // a new first password rather than only retry the repeat.
                        mode = 1;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("LockView type 参数异常");
            }
        } else if (keyValue == -5) {
            // 删除键
            if (inputDigits.size() > 0) {
                inputDigits.remove(inputDigits.size() - 1);
            }
        }
        refreshDots();
        // The list is cleared after drawing, so a completed entry shows all four dots until the
        // next key, which then starts from empty.
        if (inputDigits.size() == passwordLength) {
            inputDigits.clear();
        }
    }

    public interface ConfirmListener {

        /**
         * @param digit 输入的合法字符
         */
        void onDigitEntered(char digit);

        /**
         * 设置密码时第一次输入完成
         *
         * @param password 第一次输入的密码
         */
        void onFirstInput(String password);

        /**
         * 确认密码的结果
         *
         * @param success 两次输入是否一致
         */
        void onConfirmed(boolean success);

        /**
         * 验证密码
         *
         * @param success 是否与已保存的密码一致
         */
        void onVerified(boolean success);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
