package com.rennenix.customerservice.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are "yyyy-MM-dd" text, so that they sort in date order; ranges are "start,end".
 */
public class DateUtil {

    /**
     * Each call builds a new formatter, because SimpleDateFormat is not thread-safe and these
     * static methods share no instance.
     */
    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    private static SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    public static String getCurrentDate() {
        return dateFormat().format(new Date());
    }

    public static String getCurrentDateTime() {
        return dateTimeFormat().format(new Date());
    }

    public static String date2String(Date date) {
        return dateFormat().format(date);
    }

    /**
     * The date that lies the given number of days (negative for earlier) after date.
     */
    public static String getNextDay(String date, String days) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A date that does not parse comes back unchanged, but days that is not a number still
            // throws NumberFormatException.
            calendar.setTime(dateFormat().parse(date));
        } catch (ParseException e) {
            return date;
        }
        // Calendar.add carries across month and year ends, so 2 days after the 30th of a 30-day
        // month is the 2nd.
        calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days));
        return dateFormat().format(calendar.getTime());
    }

    /**
     * Monday to Sunday of this week.
     */
    public static String getCurrentWeek() {
        Calendar calendar = Calendar.getInstance();
        // The first day must be set before DAY_OF_WEEK. In a Sunday-first week, a Sunday would
        // otherwise move to the next Monday, not the one before.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String start = dateFormat().format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return start + "," + dateFormat().format(calendar.getTime());
    }

    public static String getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String start = dateFormat().format(calendar.getTime());
        // getActualMaximum gives 28 to 31 for the current month and year, so February in a leap
        // year ends on the 29th.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return start + "," + dateFormat().format(calendar.getTime());
    }

    public static String getCurrentYearRegion() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return year + "-01-01," + year + "-12-31";
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String secToTime(int seconds) {
        // For example, 3725 gives "01:02:05". Hours do not wrap, so 90000 gives "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as "MM-dd HH:mm"; text that is not such a time comes back as it is,
     * and null as "".
     */
    public static String convertDateTimeTommddhhmm(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        try {
            // The parse needs the full date-time form. A plain "yyyy-MM-dd" text fails and is
            // returned as it is.
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(dateTimeFormat().parse(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
