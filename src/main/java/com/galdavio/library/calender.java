package com.galdavio.library;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the Persian (Jalali) calendar.
 */
public class calender {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * The date as yyyy/MM/dd in the Jalali calendar, for example 2016-03-20 gives 1395/01/01.
     */
    public static String getJalaliDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        // Days since a fixed epoch, counting Gregorian leap days up to this year (or the next one
        // once February is over), then split into 33-year Jalali cycles of 12053 days.
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the rest 30 (29 for Esfand outside leap years).
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd);
    }
}
