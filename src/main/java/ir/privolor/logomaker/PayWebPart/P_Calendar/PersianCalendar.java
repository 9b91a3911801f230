/*
 * Adds Persian-date getters to GregorianCalendar. Each getter runs toPersian again on the
 * Gregorian fields currently set, so they follow any change to the calendar's time; one read
 * between changes reflects only the latest time.
 */
package ir.privolor.logomaker.PayWebPart.P_Calendar;

import java.util.GregorianCalendar;

/**
 * A GregorianCalendar that also gives the Persian (Jalali) date of the time set, in its time zone.
 * The Persian month is 1-based.
 */
public class PersianCalendar extends GregorianCalendar {

    public int getPersianYear() {
        return toPersian()[0];
    }

    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    private int[] toPersian() {
        // Calendar.MONTH is 0-based, hence the +1; the fields are read in the calendar's time
        // zone.
        int gy = get(YEAR), gm = get(MONTH) + 1, gd = get(DAY_OF_MONTH);
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // Counts days from a fixed origin. It adds the year's days, leap days and days before the
        // month; gy2 moves March and later dates to the next year's leap count.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        // The day count is then split into 33-year and 4-year cycles, then single years.
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days (day indexes 0 to 185), the rest 30. Example: index 0
        // gives month 1 day 1, and index 186 gives month 7 day 1.
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }
}
