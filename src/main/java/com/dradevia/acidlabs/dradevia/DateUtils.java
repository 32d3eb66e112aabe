package com.dradevia.acidlabs.dradevia;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the backend's (MongoDB) ISO-8601 dates, such as "2021-05-12T14:30:00.000Z", and formats
 * them for display in the device's time zone. A date without a zone is read as local time. The
 * String helpers throw on a null or unreadable date, and callers catch it.
 */
public class DateUtils {

    public static Date ConvertMongoDate(String mongoDate) throws ParseException {
        // Fractional seconds of any length are dropped (SimpleDateFormat reads "SSS" as plain ms).
        String value = mongoDate.trim().replaceFirst("(T\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
        String pattern = value.length() > 19 ? "yyyy-MM-dd'T'HH:mm:ssXXX" : "yyyy-MM-dd'T'HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.US).parse(value);
    }

    private static String format(String mongoDate, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.FRENCH).format(ConvertMongoDate(mongoDate));
    }

    /** "12/05/2021" */
    public static String ConvertMongoDateString(String mongoDate) throws ParseException {
        return format(mongoDate, "dd/MM/yyyy");
    }

    /** "12/05/2021 14:30:05" */
    public static String ConvertMongoDateStringSS(String mongoDate) throws ParseException {
        return format(mongoDate, "dd/MM/yyyy HH:mm:ss");
    }

    /** "12/05/2021 14:30" */
    public static String ConvertMongoDateStringFullDate(String mongoDate) throws ParseException {
        return format(mongoDate, "dd/MM/yyyy HH:mm");
    }

    /** "14:30" */
    public static String ConvertMongoDateStringHhmm(String mongoDate) throws ParseException {
        return format(mongoDate, "HH:mm");
    }

    /** "mercredi 12 mai" */
    public static String getDayNameMonth(String mongoDate) throws ParseException {
        return format(mongoDate, "EEEE dd MMMM");
    }

    /** "12 " + the month's localised name + " 2021" */
    public static String getDateDayMonthYear(Context context, String mongoDate) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(ConvertMongoDate(mongoDate));
        return c.get(Calendar.DAY_OF_MONTH) + " " + WidgetUtils.getMonthForInt(context, c.get(Calendar.MONTH)) + " " + c.get(Calendar.YEAR);
    }

    /** "12 Mai" */
    public static String getDateDayMonthShort(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH) + " " + WidgetUtils.getMonthShort(c.get(Calendar.MONTH));
    }

    /** "12 Mai 2021" */
    public static String getDateDayShortMonthYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return getDateDayMonthShort(date) + " " + c.get(Calendar.YEAR);
    }

    /**
     * Milliseconds from now until date: negative once date has passed.
     */
    public static Long printDifferenceBetweenDateAndNowLong(Date date) {
        return date.getTime() - System.currentTimeMillis();
    }

    /**
     * Time between now and date, whichever comes first: "25 min", or "1h05" from one hour.
     */
    public static String printDifferenceBetweenDateAndNow(Date date) {
        long minutes = Math.abs(printDifferenceBetweenDateAndNowLong(date)) / 60000;
        if (minutes >= 60) {
            return String.format(Locale.US, "%dh%02d", minutes / 60, minutes % 60);
        }
        return minutes + " min";
    }
}
