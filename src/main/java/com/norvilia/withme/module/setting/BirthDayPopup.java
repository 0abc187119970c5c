/*
 * Popup with three linked wheels for picking a birth date and returning it as a "year-month-day"
 * string. The wheels hold only positions: year index i stands for 1900 + i, and the month and day
 * indexes stand for the value minus 1. setDate and getDate convert with these same offsets.
 * Changing the year or the month rebuilds the day wheel from getDaysOfMonth, so it lists exactly
 * the days of that month and keeps the old day where it still fits. Cancel, the backdrop and the
 * sure button all just dismiss, until setOnSureClickListener replaces the sure button's listener.
 */
package com.norvilia.withme.module.setting;

import android.view.View;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.popup.BasePopupWindow;
import com.norvilia.withme.ui.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthDayPopup extends BasePopupWindow implements View.OnClickListener {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    public BirthDayPopup(BaseActivity context) {
        super(context, R.layout.setting_modify_birth_day);
        yearWheel = (WheelView) getContentView().findViewById(R.id.wheelview1);
        monthWheel = (WheelView) getContentView().findViewById(R.id.wheelview2);
        dayWheel = (WheelView) getContentView().findViewById(R.id.wheelview3);
        ArrayList<String> years = new ArrayList<String>();
        // Builds 200 labels, 1900 through 2099, so index 199 is the last year.
        for (int i = 1900; i < 2100; i++) {
            years.add(i + "年");
        }
        ArrayList<String> months = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        ArrayList<String> days = new ArrayList<String>();
        // The day wheel starts with 31 days because January is the first selection; no month is
        // checked until a wheel fires its listener.
        for (int i = 1; i <= 31; i++) {
            days.add(i + "日");
        }
        yearWheel.setData(years);
        monthWheel.setData(months);
        dayWheel.setData(days);
        // Index 116 is 1900 + 116 = 2016, the year shown when setDate is never called.
        yearWheel.setSelection(116);
        monthWheel.setSelection(0);
        dayWheel.setSelection(0);
        yearWheel.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void onItemSelected(int index, String text) {
                int year = yearWheel.getSeletedIndex();
                int month = monthWheel.getSeletedIndex();
                int day = dayWheel.getSeletedIndex();
                // Wheel indexes are turned back into a real year and a 1-based month before the
                // days are counted.
                ArrayList<String> daysData = getDaysOfMonth(year + 1900, month + 1);
                if (daysData != null) {
                    dayWheel.setData(daysData);
                    // A day that no longer exists is clamped to the last day. Going from 29
                    // February (index 28) of a leap year to a non-leap year gives 28 entries, so
                    // the selection becomes index 27, the 28th.
                    if (day < daysData.size()) {
                        dayWheel.setSelection(day);
                    } else {
                        dayWheel.setSelection(daysData.size() - 1);
                    }
                }
            }

            @Override
            public void onScrolled(int index, String text) {
            }
        });
        monthWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onItemSelected(int index, String text) {
                int day = dayWheel.getSeletedIndex();
                int year = yearWheel.getSeletedIndex();
                int month = monthWheel.getSeletedIndex();
                ArrayList<String> daysData = getDaysOfMonth(year + 1900, month + 1);
                if (daysData != null) {
                    dayWheel.setData(daysData);
                    // Unlike the year wheel, an out-of-range day here goes back to the first day.
                    // Switching 31 January (index 30) to February leaves 28 or 29 entries, so the
                    // selection becomes index 0.
                    if (day < daysData.size()) {
                        dayWheel.setSelection(day);
                    } else {
                        dayWheel.setSelection(0);
                    }
                }
            }

            @Override
            public void onScrolled(int index, String text) {
            }
        });
        getContentView().findViewById(R.id.cancel).setOnClickListener(this);
        getContentView().findViewById(R.id.sure).setOnClickListener(this);
        getContentView().setOnClickListener(this);
        setAnimTargetId(R.id.main_layout);
    }

    public void setDate(int year, int month, int day) {
        // Expects a real year in 1900..2099 and a 1-based month and day. The day wheel's list is
        // not rebuilt here, so it keeps whatever length it had.
        yearWheel.setSelection(year - 1900);
        monthWheel.setSelection(month - 1);
        dayWheel.setSelection(day - 1);
    }

    public String getDate() {
        // There is no zero padding: indexes 116, 0 and 0 give "2016-1-1".
        return (yearWheel.getSeletedIndex() + 1900) + "-" + (monthWheel.getSeletedIndex() + 1) + "-" + (dayWheel.getSeletedIndex() + 1);
    }

    private ArrayList<String> getDaysOfMonth(int year, int month) {
        // A null result makes both wheel listeners leave the day wheel unchanged.
        if (year == -1 || month == -1) {
            return null;
        }
        ArrayList<String> days = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        // start on the 1st so a shorter target month does not roll over into the next one
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 2 is stored as 1.
        c.set(Calendar.MONTH, month - 1);
        // Counts the days of that month and year, leap years included; month 2 of 2016 gives 29.
        int temp = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= temp; i++) {
            days.add(i + "日");
        }
        Logger.log("date", year + "  " + month + "   " + temp);
        return days;
    }

    public BirthDayPopup setOnSureClickListener(View.OnClickListener listener) {
        // Replaces the dismissing listener set in the constructor, so the given listener decides
        // whether the popup closes.
        getContentView().findViewById(R.id.sure).setOnClickListener(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
