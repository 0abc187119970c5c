/*
 * Four-digit PIN entry widget: a LinearLayout holding four indicator views that takes keys as a
 * KeyboardView.OnKeyboardActionListener. onKey collects digit keys, shows the count in the
 * indicators and acts on the fourth digit according to mode. Mode 0 checks the entry against
 * PinStore and calls onVerify. Mode 1 keeps the entry as the first input and moves to mode 2. Mode
 * 2 compares with that first input, saves the PIN through PinStore on a match, calls onConfirm and
 * returns to mode 1. reset selects verify mode, which is also the default, and enterSetupMode
 * selects setup.
 */
package com.norvilia.withme.module.lockscreen;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvilia.withme.R;

import java.util.ArrayList;

public class LockView extends LinearLayout implements KeyboardView.OnKeyboardActionListener {

    private final int stepCount = 2;

    private final int pinLength = 4;

    /**
     * Values 0 to 2 are handled, 3 makes onKey ignore all keys, and any other value makes the next
     * digit throw in onKey.
     */
    private int mode = 0; //0.正常模式1.第一次输入密码 2.第2次输入密码

    private ArrayList<View> pinViews = new ArrayList<>();

    /**
     * Holds character codes, not digit values: typing 1 stores 49, as it arrives in primaryCode.
     */
    private ArrayList<Integer> inputDigits = new ArrayList<>();
    /**
     * Copy of the first setup entry, compared in mode 2; it stays filled after the comparison
     * until the next first entry replaces it.
     */
    private ArrayList<Integer> firstInput = new ArrayList<>();

    private LockCallback listener;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lockscreen_lock_view, this, true);
        pinViews.add(findViewById(R.id.password1));
        pinViews.add(findViewById(R.id.password2));
        pinViews.add(findViewById(R.id.password3));
        pinViews.add(findViewById(R.id.password4));

        refreshPins();
    }


    /**
     * Casts each stored code back to a char, so [49, 50, 51, 52] becomes "1234", the same form
     * that is compared with and passed to PinStore.
     */
    private String toPinString(ArrayList<Integer> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(Character.toString((char) (int) list.get(i)));
        }
        return builder.toString();
    }

    /**
     * Every indicator is made visible and enabled only for positions already typed: with two
     * digits, indexes 0 and 1 are enabled and 2 and 3 disabled.
     */
    private void refreshPins() {
        for (int i= 0;i< pinLength;i++) {
            pinViews.get(i).setVisibility(View.VISIBLE);
            pinViews.get(i).setEnabled(i < inputDigits.size());
        }
    }

    /**
     * Neither reset nor enterSetupMode calls refreshPins or clears firstInput; the indicators
     * catch up on the next key.
     */
    public void reset() {
        inputDigits.clear();
        mode = 0;
    }

    public void enterSetupMode() {
        inputDigits.clear();
        mode = 1;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // mode 3 accepts no input
        if (mode == 3) {
            return;
        }

        if (primaryCode >= '0' && primaryCode <= '9') {
            if (inputDigits.size() >= pinLength) {
                return;
            }
            inputDigits.add((int) primaryCode);

            // Reported before the mode check, so a listener that clears its tip here does not wipe
            // the message set by onVerify or onConfirm for the same key.
            if (listener != null) {
                listener.onDigitInput((char) primaryCode);
            }
            switch (mode) {
                case 0:
                    if (inputDigits.size() == pinLength) {
                        if (toPinString(inputDigits).equals(PinStore.getPin(getContext()))) {
                            if (listener != null) listener.onVerify(true);
                        } else {
                            if (listener != null) listener.onVerify(false);
                        }
                    }
                    break;
                case 1:
                    if (inputDigits.size() == pinLength) {
                        firstInput.clear();
                        for (int i = 0; i < pinLength; i++) {
                            firstInput.add((int) inputDigits.get(i));
                        }
                        if (listener != null) {
                            listener.onFirstInput(toPinString(firstInput));
                        }
                        // Cleared now so the indicators show empty for the second entry.
                        inputDigits.clear();
                        mode++;
                    }
                    break;
                case 2:
                    if (inputDigits.size() == pinLength) {
                        if (toPinString(inputDigits).equals(toPinString(firstInput))) {
                            PinStore.savePin(getContext(), toPinString(inputDigits));
                            if (listener != null) {
                                listener.onConfirm(true);
                            }
                        } else if (listener != null) {
                            listener.onConfirm(false);
                        }
                        // Match or not, the next entry is treated as a new first entry.
                        mode = 1;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("LockView type 参数异常");
            }

        } else if (primaryCode == Keyboard.KEYCODE_DELETE)
        {
            // Delete on an empty entry does nothing; any other non-digit key only refreshes the
            // indicators.
            if (inputDigits.size() > 0) {
                inputDigits.remove(inputDigits.size() - 1);
            }
        }

        refreshPins();
        // Cleared after refreshPins, so in modes 0 and 2 all four indicators stay enabled until
        // the next key, which then starts a fresh entry at one digit.
        if (inputDigits.size() == pinLength) {
            inputDigits.clear();
        }
    }

    /**
     * Only onKey acts; the other keyboard callbacks do nothing.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }



    /**
     * Replaces any earlier listener; null is allowed because each call site in onKey checks for
     * it.
     */
    public void setConfirmListener(LockCallback listener){
        this.listener = listener;
    }

}
