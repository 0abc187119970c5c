/*
 * Drives a date and time picker made of five wheels for year, month, day, hour and minute, split
 * across a date tab and a time tab. Every wheel change reads the wheels back into epoch millis and
 * posts them to a weak-reference handler. The handler refreshes the date, time and weekday labels,
 * enables the reset button when the minute differs from the stored time, and notifies the
 * callback. setTime stores the reference time that reset restores, and confirm hands the current
 * selection to the select listener. Call release last, because it cancels the handler and drops
 * it.
 */
package com.norvilia.withme.module.publish.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalriria.uikit.font.FontUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.module.app.base.WeakHandler;
import com.norvilia.withme.ui.view.WheelView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {

    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;
    WheelView hourWheel;
    WheelView minuteWheel;
    View dateLayout;
    View timeLayout;
    TextView resetButton;
    TextView confirmButton;

    TextView timeTab;
    TextView dateTab;

    TextView dateText;
    TextView timeText;
    TextView weekText;

    View rootView;

    /**
     * Reference time from the last setTime; the reset button restores it and the handler compares
     * each selection against it.
     */
    long currentTime;

    /**
     * Wheel labels. A wheel index maps straight to a value: years index i is year 1900 + i, months
     * and days are offset by one, hours and minutes are not.
     */
    ArrayList<String> years = new ArrayList<>();
    ArrayList<String> months = new ArrayList<>();
    ArrayList<String> days = new ArrayList<>();
    ArrayList<String> hours = new ArrayList<>();
    ArrayList<String> minutes = new ArrayList<>();

    UpdateHandler handler = new UpdateHandler(DateTimePicker.this);

    /**
     * callback is told about every selection change through the handler, while selectListener
     * hears only about confirm presses.
     */
    OnTimeSelectListener callback;
    OnTimeSelectListener selectListener;

    /**
     * Looks up every view by id inside rootView, so the layout must contain all of them, and opens
     * on the date tab.
     */
    public DateTimePicker(View rootView) {
        this.rootView = rootView;

        yearWheel = (WheelView) rootView.findViewById(R.id.wheelview1);
        monthWheel = (WheelView) rootView.findViewById(R.id.wheelview2);
        dayWheel = (WheelView) rootView.findViewById(R.id.wheelview3);
        hourWheel = (WheelView) rootView.findViewById(R.id.wheelview4);
        minuteWheel = (WheelView) rootView.findViewById(R.id.wheelview5);
        resetButton = (TextView) rootView.findViewById(R.id.resetTime);

        dateTab = (TextView) rootView.findViewById(R.id.date_button);
        timeTab = (TextView) rootView.findViewById(R.id.time_button);

        dateText = (TextView) rootView.findViewById(R.id.time_date);
        timeText = (TextView) rootView.findViewById(R.id.time_time);
        weekText = (TextView) rootView.findViewById(R.id.time_week);

        confirmButton = (TextView) rootView.findViewById(R.id.time_sure);

        dateLayout = rootView.findViewById(R.id.time_ymd);
        timeLayout = rootView.findViewById(R.id.time_hm);

        dateTab.setSelected(true);
        dateLayout.setVisibility(View.VISIBLE);
        timeTab.setSelected(false);
        timeLayout.setVisibility(View.GONE);

        yearWheel.setNormalFont(13.0f);
        yearWheel.setSelectedFont(17.0f);
        monthWheel.setNormalFont(13.0f);
        monthWheel.setSelectedFont(17.0f);
        dayWheel.setNormalFont(13.0f);
        dayWheel.setSelectedFont(17.0f);
        hourWheel.setNormalFont(13.0f);
        hourWheel.setSelectedFont(17.0f);
        minuteWheel.setNormalFont(13.0f);
        minuteWheel.setSelectedFont(17.0f);

        // Builds 200 year labels, 1900 to 2099, so selectDateTime can only reach years in that
        // range.
        for (int i = 1900; i < 2100; i++) {
            years.add(i + "年");
        }
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        // Starts the day wheel at a fixed 31 entries; the year and month listeners replace it with
        // the real month length.
        for (int i = 1; i <= 31; i++) {
            days.add(i + "日");
        }
        for (int i = 0; i <= 23; i++) {
            hours.add(i + "时");
        }
        for (int i = 0; i <= 59; i++) {
            minutes.add(i + "分");
        }
        yearWheel.setData(years);
        monthWheel.setData(months);
        dayWheel.setData(days);

        hourWheel.setData(hours);
        minuteWheel.setData(minutes);

        // Index 115 stands for year 1900 + 115 until setTime or showTime moves the wheels.
        yearWheel.setSelection(115);
        monthWheel.setSelection(0);
        dayWheel.setSelection(0);
        hourWheel.setSelection(0);
        minuteWheel.setSelection(0);

        dateText.setTypeface(FontUtils.getTypeface(rootView.getContext(), rootView.getContext().getResources().getText(R.string.future_font).toString()));

        // Rebuilds the day list for the new year and month, clamping the old day index, before
        // super posts the time so the labels show the clamped day. For example, with day 31
        // selected (index 30), switching to a 30-day month gives 30 is not less than 30, so index
        // 29, the 30th, is selected.
        yearWheel.setOnSelectListener(new WheelChangeListener() {

            @Override
            public void onItemSelected(int index, String text) {
                int lastSelect = dayWheel.getSeletedIndex();
                int year = yearWheel.getSeletedIndex();
                int month = monthWheel.getSeletedIndex();
                ArrayList<String> data = getDays(1900 + year, month + 1);
                if (data != null) {
                    dayWheel.setData(data);
                    if (lastSelect < data.size()) {
                        dayWheel.setSelection(lastSelect);
                    } else {
                        dayWheel.setSelection(data.size() - 1);
                    }
                    super.onItemSelected(index, text);
                }
            }
        });

        // Same day-list rebuild as the year wheel, triggered by a month change.
        monthWheel.setOnSelectListener(new WheelChangeListener() {

            @Override
            public void onItemSelected(int index, String text) {
                int lastSelect = dayWheel.getSeletedIndex();
                int year = yearWheel.getSeletedIndex();
                int month = monthWheel.getSeletedIndex();
                ArrayList<String> data = getDays(1900 + year, month + 1);
                if (data != null) {
                    dayWheel.setData(data);
                    if (lastSelect < data.size()) {
                        dayWheel.setSelection(lastSelect);
                    } else {
                        dayWheel.setSelection(data.size() - 1);
                    }
                    super.onItemSelected(index, text);
                }
            }
        });
        // Day, hour and minute changes need no list rebuild, so they only post the new time.
        dayWheel.setOnSelectListener(new WheelChangeListener() {
        });

        hourWheel.setOnSelectListener(new WheelChangeListener() {
        });

        minuteWheel.setOnSelectListener(new WheelChangeListener() {
        });

        // Moves the wheels back to the stored reference time, which also disables reset again.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(currentTime);
            }
        });


        dateTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTab.setSelected(true);
                dateLayout.setVisibility(View.VISIBLE);
                timeTab.setSelected(false);
                timeLayout.setVisibility(View.GONE);
            }
        });
        timeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeTab.setSelected(true);
                timeLayout.setVisibility(View.VISIBLE);
                dateTab.setSelected(false);
                dateLayout.setVisibility(View.GONE);
            }
        });

        // Reports whatever the wheels show now, even if it equals the reference time.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelected(getSelectedTime());
                }
            }
        });

    }

    public Context getContext() {
        return rootView.getContext();
    }

    /**
     * Reset starts disabled because the wheels now show exactly the stored time; the handler
     * updates it again after the UPDATE_TIME message it receives from showTime.
     */
    public void setTime(long time) {
        currentTime = time;
        showTime(time);
        resetButton.setEnabled(false);
    }

    /**
     * Splits the formatted time into six numeric fields and returns without changes if the split
     * does not give six. Seconds are ignored by the wheels; the message carries the full millis
     * for the labels.
     */
    public void showTime(long time) {
        String date = DateUtils.formatDate(time,"yyyy:MM:dd:HH:mm:ss");
        String[] date_juhao = date.split(":");
        if (date_juhao.length != 6) {
            return;
        }
        selectDateTime(Integer.parseInt(date_juhao[0]), Integer.parseInt(date_juhao[1]), Integer.parseInt(date_juhao[2]), Integer.parseInt(date_juhao[3]), Integer.parseInt(date_juhao[4]));
        Message message = Message.obtain();
        message.what = UpdateHandler.UPDATE_TIME;
        message.obj = time;
        handler.sendMessage(message);

    }

    /**
     * Turns calendar values into wheel indices, so month 3 becomes index 2 and day 5 becomes index
     * 4.
     */
    private void selectDateTime(int year, int month, int day, int hour, int min) {
        yearWheel.setSelection(year - 1900);
        monthWheel.setSelection(month - 1);
        dayWheel.setSelection(day - 1);
        hourWheel.setSelection(hour);
        minuteWheel.setSelection(min);
    }

    /**
     * Rebuilds a string without zero padding and parses it. Month index 2, day index 4, hour 9 and
     * minute 7 give "-3-5 9:7" after the year. Seconds are dropped, so the result is always at
     * minute precision.
     */
    public long getSelectedTime() {
        int year = yearWheel.getSeletedIndex() + 1900;
        int month = monthWheel.getSeletedIndex() + 1;
        int day = dayWheel.getSeletedIndex() + 1;

        int hour = hourWheel.getSeletedIndex();
        int min = minuteWheel.getSeletedIndex();

        return DateUtils.parseDateToMillis(year + "-" + month + "-" + day + " " + hour + ":" + min, "yyyy-MM-dd HH:mm");
    }

    /**
     * Returns null when either argument is -1; the wheel listeners then leave the day wheel
     * untouched and skip the time update.
     */
    final ArrayList<String> getDays(int year, int month) {
        if (year == -1 || month == -1) {
            return null;
        }
        ArrayList<String> days = new ArrayList<>();
        final Calendar c = Calendar.getInstance();
        // Setting the day to 1 before the year and month keeps the lenient calendar from rolling
        // over. For example, on the 31st, moving to a 30-day month would otherwise spill into the
        // next month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);

        // Gives the real month length, for example 29 entries for February in a leap year.
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= count; i++) {
            days.add(i + "日");
        }
        return days;
    }

    public void setSelectListener(OnTimeSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Clears the label lists and cancels pending handler messages, then drops the handler, so
     * later wheel events can no longer post.
     */
    public void release() {
        this.callback = null;
        this.years.clear();
        this.months.clear();
        this.days.clear();
        this.hours.clear();
        this.minutes.clear();

        handler.cancelAll();
        handler = null;

    }

    /**
     * Receives a selected time as epoch millis at minute precision.
     */
    public interface OnTimeSelectListener {

        public void onSelected(long time);
    }

    /**
     * 时间改变监听
     */
    class WheelChangeListener implements WheelView.OnSelectListener {

        /**
         * Shared by all five wheels: reads every wheel back into millis and lets the handler
         * update the UI, rather than updating it directly in the listener.
         */
        @Override
        public void onItemSelected(int index, String text) {
            long time =getSelectedTime();
            Message message = Message.obtain();
            message.what = UpdateHandler.UPDATE_TIME;
            message.obj = time;
            handler.sendMessage(message);
        }

        @Override
        public void onScrolled(int index, String text) {

        }
    }

    /**
     * 更新
     */
    static class UpdateHandler extends WeakHandler<DateTimePicker> {
       /**
        * Message code for the labels-and-reset refresh; the handler holds the picker weakly, so
        * messages are dropped once the picker is gone.
        */
       public final static int UPDATE_TIME = 2;

        public UpdateHandler(DateTimePicker obj) {
            super(obj);
        }


        @Override
        public void handleWeakMessage(DateTimePicker obj, Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    if (msg.obj == null) {
                        break;
                    }
                    long time = (long) msg.obj;
                    // Compares whole minutes, because dividing by 60000 drops seconds and millis.
                    // A reference time 30 seconds into a minute equals a selection at the start of
                    // that minute, so reset stays disabled.
                    if (obj.currentTime / 1000 / 60 != time / 1000 / 60) {
                        obj.resetButton.setEnabled(true);
                    } else {
                        obj.resetButton.setEnabled(false);
                    }
                    if (obj.callback != null) {
                        obj.callback.onSelected(time);
                    }
                    // The date label takes the first ten characters of the formatted text and the
                    // time label takes characters 11 to 16, so it relies on that fixed layout.
                    String date = DateUtils.formatDateTime(time);
                    obj.dateText.setText(StringUtil.substringRange(date, 0, 10));
                    obj.timeText.setText(StringUtil.substringRange(date, 11, 16));
                    obj.weekText.setText(DateUtils.getWeekdayName(obj.getContext(), new Date(time)));
                    break;
            }
        }


    }

}
