/*
 * Static helpers that add hours to a Date, format dates for workout screens and read single
 * calendar fields. All of them work in the device's default time zone and locale.
 */
package com.galrabex.kjtiger.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month and day names follow the default locale, which MainActivity sets to Bulgarian.
 */
public class DateUtils {

    /**
     * Calendar.add rolls over into the next day when needed: 23:00 plus 2 hours gives 01:00 of the
     * following day. A negative count subtracts.
     */
    public static Date hoursAdd(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    public static String dateToWorkoutFullMonthNameString(Date date) { // 5 март 2024, 18:30
        return new SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault()).format(date);
    }

    public static String dateToWorkoutHeaderFullMonthNameString(Date date) { // вторник, 5 март 2024
        return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(date);
    }

    public static String timeToString(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    /**
     * Zero-based, as Calendar.MONTH is: March gives 2.
     */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    /**
     * Each call builds its own Calendar in the default time zone.
     */
    private static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
