// Stand-in for the platform's kd.tmc.fbp library, written from this project's calls.
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Date getNextDay(Date date, int days) {
        Calendar c = calendar(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** Start of the date's day, or its last second when start is false. */
    public static Date getDataFormat(Date date, boolean start) {
        Calendar c = startOfDay(date);
        if (!start) {
            c.add(Calendar.SECOND, 24 * 3600 - 1);
        }
        return c.getTime();
    }

    /** First day, 00:00, of the month n months from the date's month. */
    public static Date getFirstDateOfAnyMonth(Date date, int n) {
        Calendar c = startOfDay(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, n);
        return c.getTime();
    }

    /** Last day, 00:00, of the month n months from the date's month. */
    public static Date getLastDateOfAnyMonth(Date date, int n) {
        Calendar c = calendar(getFirstDateOfAnyMonth(date, n + 1));
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
