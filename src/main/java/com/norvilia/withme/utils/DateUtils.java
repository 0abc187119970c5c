/*
 * Wraps SimpleDateFormat for the app's date strings and keeps no shared state. Reading goes
 * through toDate, which tries the full date time first and then the day form. That is why
 * formatDate, formatPlusThreeYears and formatRelativeTime accept either form.
 */
package com.norvilia.withme.utils;

import android.content.Context;

import com.norvilia.withme.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the app's string forms: "yyyy-MM-dd HH:mm:ss" for a date time (its first 10
 * characters are the day) and "yyyy-MM-dd" for a day, in the device time zone. Parsing failures
 * give 0 for millis and null for a Date.
 */
public class DateUtils {

    /**
     * Bounds for timestamps: MAX_TIME means no upper bound, MIN_TIME stands for an unknown time.
     */
    public static final long MAX_TIME = Long.MAX_VALUE;
    public static final long MIN_TIME = Long.MIN_VALUE;

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    public static String formatDate(long time, String pattern) {
        // A new formatter is made on each call, because a shared SimpleDateFormat is not safe
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * dateTime is a date time or a day; "" when it can't be read.
     */
    public static String formatDate(String dateTime, String pattern) {
        Date date = toDate(dateTime);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDateTime(long time) {
        return formatDate(time, DATE_TIME);
    }

    /**
     * The same day three years later, e.g. "2016-03-01 10:00:00" with "yyyy.MM.dd" gives
     * "2019.03.01"; "" when dateTime can't be read.
     */
    public static String formatPlusThreeYears(String dateTime, String pattern) {
        Date date = toDate(dateTime);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add keeps the day of the month where that day exists; 29 February moves to 28
        // February three years later.
        calendar.add(Calendar.YEAR, 3);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * A blank pattern gives the day form.
     */
    public static String parseDate(long time, String pattern) {
        // Turns millis into text, like formatDate, with the day form as the default pattern.
        return formatDate(time, StringUtil.isBlank(pattern) ? DATE : pattern);
    }

    public static Date parseDate(String date, String pattern) {
        // Blank input returns null without trying the formatter.
        if (StringUtil.isBlank(date)) {
            return null;
        }
        try {
            // SimpleDateFormat.parse reads only a leading match and ignores any text after it, so
            // the day pattern also accepts a full date time.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDateTime(String dateTime) {
        return parseDate(dateTime, DATE_TIME);
    }

    public static long parseDateToMillis(String date, String pattern) {
        Date d = parseDate(date, pattern);
        return d == null ? 0 : d.getTime();
    }

    public static long parseDateTimeToMillis(String dateTime) {
        return parseDateToMillis(dateTime, DATE_TIME);
    }

    /**
     * "" for a null date.
     */
    public static String getWeekdayName(Context context, Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the array must list seven names starting with
        // Sunday.
        return context.getResources().getStringArray(R.array.utils_weekday_names)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * For a day: "今天", "昨天" or the day itself. For a date time: "今天 HH:mm", "昨天 HH:mm" or
     * "yyyy-MM-dd HH:mm". Text that can't be read is returned as is.
     */
    public static String formatRelativeTime(String dateTime) {
        Date date = toDate(dateTime);
        if (date == null) {
            return dateTime;
        }
        String day = formatDate(date.getTime(), DATE);
        // Input longer than the 10-character day pattern is treated as having a time; for example,
        // "2016-03-01 10:00:00" adds " 10:00".
        boolean hasTime = dateTime.length() > DATE.length();
        String time = hasTime ? " " + formatDate(date.getTime(), "HH:mm") : "";
        long now = System.currentTimeMillis();
        // Both sides are formatted in the device time zone, so today means the local calendar day.
        if (day.equals(formatDate(now, DATE))) {
            return "今天" + time;
        }
        // Yesterday is the day that contains now minus 24 hours.
        if (day.equals(formatDate(now - 24 * 60 * 60 * 1000L, DATE))) {
            return "昨天" + time;
        }
        // Older and future dates fall through to the plain day, plus HH:mm when the input had a
        // time.
        return day + time;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm"; shorter text gives what is there.
     */
    public static String toShortTime(String dateTime) {
        // Characters 5 to 16 drop the year and the seconds, so "2016-03-01 10:20:30" gives "03-01
        // 10:20".
        return StringUtil.substringRange(dateTime, 5, 16);
    }

    /**
     * Seconds as "mm:ss", e.g. 65 gives "01:05"; minutes are not wrapped into hours.
     */
    public static String formatMinutesSeconds(long seconds) {
        // For example, 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Whole minutes in a number of seconds.
     */
    public static long toMinutes(long seconds) {
        return seconds / 60;
    }

    private static Date toDate(String dateTime) {
        // The full form goes first because the day pattern would also accept a date time and drop
        // its time.
        Date date = parseDateTime(dateTime);
        return date != null ? date : parseDate(dateTime, DATE);
    }
}
