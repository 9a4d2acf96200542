/*
 * Stand-in for the PersianDate library (saman.zamani.persiandate), written from the app's callers:
 * PersianDate(Date) converts the date, read in the device time zone, from the Gregorian calendar to
 * the Solar Hijri (Jalali) one with the usual arithmetic conversion through a day count.
 */
package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.Date;

public class PersianDate {

    /** Days before the first of each Gregorian month in a common year. */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private final int shYear;
    private final int shMonth;
    private final int shDay;

    public PersianDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int[] jalali = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        shYear = jalali[0];
        shMonth = jalali[1];
        shDay = jalali[2];
    }

    /** Solar Hijri year, e.g. 1403. */
    int getShYear() {
        return shYear;
    }

    /** Solar Hijri month, 1 (Farvardin) to 12 (Esfand). */
    int getShMonth() {
        return shMonth;
    }

    /** Day of the Solar Hijri month, 1 to 31. */
    int getShDay() {
        return shDay;
    }

    /**
     * Gregorian year, month (1-12) and day to {year, month, day} of the Solar Hijri calendar. The day
     * number since a fixed epoch is split into 33-year cycles (12053 days), then 4-year groups (1461
     * days) and years; in a year the first six months have 31 days, the next five 30, Esfand 29 or 30.
     */
    static int[] toJalali(int gy, int gm, int gd) {
        // leap days up to this date: a March or later date counts the current year's 29 February
        int leapYear = gm > 2 ? gy + 1 : gy;
        long days = 355666L + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }
}
