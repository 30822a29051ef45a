package utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times are Unix seconds, formatted in the phone's time zone.
 */
public class DateUtil {

    public static String timeFormatStr(long seconds, String pattern) {
        // Seconds become milliseconds. A new formatter on each call means no SimpleDateFormat is
        // shared.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    public static long getSecondTimestamp(Date date) {
        return date.getTime() / 1000;
    }

    /**
     * Days in the month; month is zero-based (0 is January), as the month wheel's index.
     */
    public static int getDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 keeps a 31st from rolling into the next month; February 2020 gives 29.
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
