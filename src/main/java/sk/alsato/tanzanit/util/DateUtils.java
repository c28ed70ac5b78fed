/*
 * Date arithmetic and calendar-field helpers built on java.util.Calendar in the default time zone.
 * The add methods shift one field and keep the rest. The boundary methods (start of week, first
 * and last day of month or year) move the date but keep the time of day, while the truncate
 * methods zero the lower fields. Day comparisons go through TextUtil.toDateKey, and the span
 * methods work on millisecond differences.
 */
package sk.alsato.tanzanit.util;

import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.view.common.ViewTimePicker;

public class DateUtils {
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add rolls over into larger fields, so adding 1 day to 31 January gives 1
        // February.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static Date addHours(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, hours);
        return cal.getTime();
    }

    public static Date addMinutes(Date date, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    public static Date addMonths(Date date, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    public static Date addSeconds(Date date, int seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    public static int compareDays(Date d1, Date d2) {
        // Only the keys from toDateKey are compared, so two dates that give the same key compare
        // as 0 whatever their times.
        return Long.valueOf(TextUtil.toDateKey(d1)).compareTo(TextUtil.toDateKey(d2));
    }

    public static int compareDates(Date d1, Date d2) {
        return compareDays(d1, d2);
    }

    public static int compareTimes(Date d1, Date d2) {
        // compare by milliseconds
        return Long.valueOf(d1.getTime()).compareTo(Long.valueOf(d2.getTime()));
    }

    public static int daysBetween(Date start, Date end) {
        // The millisecond gap is divided as a float by 86,400,000 and cut toward zero, and the
        // sign is dropped. Dates 36 hours apart in either order give 1.5, then 1.
        return (int)Math.abs((end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24f));
    }

    /**
     * Removes partial minutes from a date (e.g. seconds and millis), resulting
     * time has the seconds and millis zero-ed.
     */
    public static Date truncateToMinute(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        // The new calendar uses the same default time zone the fields were read in, so the
        // wall-clock minute is kept.
        return new GregorianCalendar(y, m, d, h, min, 0).getTime();
    }

    /**
     * Removes partial hours/mins/secs from a date (e.g. less than a day), resulting
     * time has all the time related values zero-ed.
     */
    public static Date truncateToDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);
        return new GregorianCalendar(y, m, d).getTime();
    }

    /**
     * Checks whether a date lies in an interval, endpoints included.
     * The check works by turning the dates into a date key and then compares.
     */
    public static boolean isBetweenInclusive(Date value, Date start, Date end) {
        long date = TextUtil.toDateKey(value);
        long s = TextUtil.toDateKey(start);
        long e = TextUtil.toDateKey(end);
        return (date >= s && date <= e);
    }

    public static boolean isInRange(Date value, Date start, Date end) {
        return isBetweenInclusive(value, start, end);
    }

    public static Date startOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7.
        dayOfWeek = (dayOfWeek == Calendar.SUNDAY) ? 7 : dayOfWeek - 1;
        // Steps back dayOfWeek-1 days. A Wednesday (3) goes back 2 days and a Sunday (7) goes back
        // 6, both landing on Monday with the time of day unchanged.
        cal.add(Calendar.DATE, (-1 * dayOfWeek) + 1);
        return cal.getTime();
    }

    public static int getDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfWeek(Date date, boolean mondayFirst) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // With mondayFirst the result runs from 1 for Monday to 7 for Sunday; otherwise it is
        // Calendar's own 1 for Sunday to 7 for Saturday.
        return mondayFirst ? (dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1) : dayOfWeek;
    }

    public static int getHourOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteOfHour(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }

    public static int getMonthIndex(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Zero-based: January is 0 and December is 11.
        return cal.get(Calendar.MONTH);
    }

    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    public static int hoursBetween(Date d1, Date d2) {
        double seconds = secondsBetween(d1, d2);
        // The result is signed and is positive when d2 is later. A 90-minute gap gives 5400
        // seconds, which is 1.5 hours and rounds to 2.
        return (int)Math.round(seconds / (60 * 60));
    }

    public static Date firstDayOfMonth(Date date) {
        int d = getDayOfMonth(date);
        // Day 17 steps back 16 days to day 1, keeping the time of day.
        return addDays(date, 1 - d);
    }

    public static Date lastDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 after adding the month avoids day clamping. From 31 January the add gives
        // 28 February, day 1 gives 1 February, and stepping back a day gives 31 January.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime();
    }

    public static Date endOfYear(Date date) {
        Date d = firstDayOfYear(date);
        d = addMonths(d, 11);
        // From 1 January, 11 months give 1 December and 30 more days give 31 December, with the
        // time of day kept.
        return addDays(d, 30);
    }

    public static Date firstDayOfYear(Date date) {
        int n = getMonthIndex(date);
        // month index is zero-based
        Date d = addMonths(date, -n);
        // For example, 31 May has month index 4. Going back 4 months gives 31 January, then
        // firstDayOfMonth gives 1 January.
        return firstDayOfMonth(d);
    }

    public static Date fromPicker(DatePicker picker) {
        int day = picker.getDayOfMonth();
        int month = picker.getMonth();
        int year = picker.getYear();

        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, so hour, minute, second and millisecond keep the
        // values of the current moment.
        cal.set(year, month, day);
        return cal.getTime();
    }

    public static Date fromPickers(DatePicker datePicker, ViewTimePicker timePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        Calendar cal = Calendar.getInstance();
        // Seconds and milliseconds are left from the current moment.
        cal.set(year, month, day, hour, minute);
        return cal.getTime();
    }

    public static Date fromDateAndTime(Date date, ViewTimePicker timePicker) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        Calendar result = Calendar.getInstance();
        // Only the calendar date is taken from date and only the hour and minute from the picker.
        // Seconds and milliseconds come from the current moment.
        result.set(year, month, day, hour, minute);
        return result.getTime();
    }

    public static int roundedDaysBetween(Date d1, Date d2) {
        double seconds = secondsBetween(d1, d2);
        // Rounds to the nearest whole day, so 36 hours gives 2 and 35 hours gives 1. The sign
        // follows secondsBetween.
        return (int)Math.round(seconds / (60 * 60 * 24));
    }

    public static double secondsBetween(Date d1, Date d2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        long millis1 = cal.getTimeInMillis();
        cal.setTime(d2);
        long millis2 = cal.getTimeInMillis();
        // d2 minus d1 in seconds, keeping the fraction from the milliseconds.
        return (double)(millis2 - millis1) / 1000;
    }

    public static Date roundDownMinutes(Date date, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Steps back one minute at a time until the minute is a multiple of minutes, so 10:47 with
        // 15 stops at 10:45. minutes must be non-zero, since % by zero throws ArithmeticException.
        // Seconds are not changed.
        while (cal.get(Calendar.MINUTE) % minutes != 0) {
            cal.add(Calendar.MINUTE, -1);
        }
        return cal.getTime();
    }
}
