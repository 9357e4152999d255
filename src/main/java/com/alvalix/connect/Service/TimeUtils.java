/*
 * Converts between epoch milliseconds and date-time text and reports facts about the device's
 * default time zone, mostly through Joda-Time formatters built from the pattern constants below.
 * Every Joda-based method that reads the clock or parses or prints text runs inside one static
 * lock, so those calls run one at a time across threads. Parsing methods report failure by
 * returning null, or 0 for the long variants, rather than throwing. The "Local" and "UTC" methods
 * differ only in which side of the conversion is pinned to UTC; the other side uses the device's
 * default zone. The last two methods do the same conversions with SimpleDateFormat instead and
 * take no lock.
 */
package com.alvalix.connect.Service;

import android.support.annotation.StringDef;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeUtils {

    public static final long MILLISECONDS_IN_ONE_WEEK = 60 * 60 * 24 * 7 * 1000L;
    public static final long MILLISECONDS_IN_TWO_WEEKS = MILLISECONDS_IN_ONE_WEEK * 2;
    public static final long MILLISECONDS_IN_ONE_DAY = 24 * 60 * 60 * 1000L;
    /**
     * Fixed at 30 days: 2,592,000 seconds times 1000L, which widens the product to long before it
     * is returned.
     */
    public static final long MILLISECONDS_IN_ONE_MONTH = 60 * 60 * 24 * 30 * 1000L;


    public static final String APPLICATION_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String APPLICATION_DATE_FORMAT_NEW = "dd/MM/yyyy HH:mm:ss";

    public static final String DATE_ONLY = "MMM dd, yyyy";
    public static final String TIME_ONLY_24 = "HH:mm";
    public static final String TIME_ONLY_AM = "h:mma";
    public static final String TIME_ONLY_WITH_MILLISECONDS = "HH:mm:ss.SSS";
    public static final String DATE_SHORT_TIME_12HR = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_SHORT_TIME_12HR_NEW = "dd/MM/yyyy h:mma";
    public static final String DATE_TIME = "MMM dd, yyyy h:mma";
    public static final String DATE_TIME_NEW = "MMM dd yyyy h:mma";
    public static final String DATE_TIME_IMAGE_NAME = "YYYYMMddHHmmssSSS";

    public static final String SHORT_DATE_FORMAT_6 = "dd/MM/yyyy";
    public static final String SHORT_DATE_FORMAT_7 = "yyyy-MM-dd";
    public static final String DATE_SHORT_1 = "yyyy-MM-dd";
    public static final String DATE_SHORT = "MM/dd/yyyy";


    /**
     * Shared monitor for every synchronized block in this class.
     */
    private final static Object lockTime = new Object();



    public static long getCurrentDateTime() {
        synchronized (lockTime) {
            return DateTime.now().getMillis();
        }

    }

    /**
     * Prints the current instant in the default zone with English month and AM/PM names; an
     * invalid pattern is caught and yields null.
     */
    public static String getCurrentDateTime(@TimeDateFormatDef String dateTimeFormat) {
        String formatedDateTime = null;

        synchronized (lockTime) {
            try {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateTimeFormat);
                fmt = fmt.withLocale(Locale.ENGLISH);
                formatedDateTime = fmt.print(DateTime.now().getMillis());

            } catch (Exception e) {
                Log.e(e.toString(), "formatDateTimeLocal: ");
                return null;
            }
        }

        return formatedDateTime;
    }

    /**
     * Parses in the default zone with English names, so "MMM" text such as "Jan" parses on any
     * device locale; returns null on any failure.
     */
    public static DateTime getDateTime(@TimeDateFormatDef String dateTimeFormat, String dateTimeStr) {

        DateTime dateTime;

        synchronized (lockTime) {
            try {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateTimeFormat);
                fmt = fmt.withLocale(Locale.ENGLISH);
                dateTime = fmt.parseDateTime(dateTimeStr);

            } catch (Exception e) {
                Log.e(e.toString(), "getDateTime: ");
                return null;
            }
        }

        return dateTime;
    }

    /**
     * Unlike getDateTime, the text is read as a UTC wall time and the default locale is used for
     * names.
     */
    public static DateTime getLocalDateTime(@TimeDateFormatDef String dateTimeFormat, String dateTimeStr) {

        DateTime dateTime;

        synchronized (lockTime) {
            try {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateTimeFormat);
                fmt = fmt.withZoneUTC();
                dateTime = fmt.parseDateTime(dateTimeStr);

            } catch (Exception e) {
                Log.e(e.toString(), "getLocalDateTime: ");
                return null;
            }
        }

        return dateTime;
    }

    /**
     * Failure maps to 0, which cannot be told apart from the epoch instant itself.
     */
    public static long getDateTimeLong(@TimeDateFormatDef String dateTimeFormat, String dateTimeStr) {

        DateTime dateTime = getDateTime(dateTimeFormat, dateTimeStr);
        if (dateTime == null) {
            return 0;
        }

        return dateTime.getMillis();
    }

    public static long getLocalDateTimeLong(@TimeDateFormatDef String dateTimeFormat, String dateTimeStr) {

        DateTime dateTime = getLocalDateTime(dateTimeFormat, dateTimeStr);
        if (dateTime == null) {
            return 0;
        }

        return dateTime.getMillis();
    }

    /**
     * No try block here, so an invalid pattern throws straight to the caller instead of returning
     * null.
     */
    public static String formatDateTime(@TimeDateFormatDef String desiredFormat, long dateTime) {
        String formatedDateTime = null;

        synchronized (lockTime) {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(desiredFormat);
            fmt = fmt.withLocale(Locale.ENGLISH);
            formatedDateTime = fmt.print(dateTime);
        }

        return formatedDateTime;
    }

    /**
     * Prints in UTC with the default locale, for example 0 with TIME_ONLY_24 gives "00:00" on any
     * device.
     */
    public static String formatDateTimeLocal(@TimeDateFormatDef String desiredFormat, long dateTime) {
        String formatedDateTime = null;

        synchronized (lockTime) {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(desiredFormat);
            fmt = fmt.withZoneUTC();
            formatedDateTime = fmt.print(dateTime);
        }

        return formatedDateTime;
    }

    /**
     * Reads the input as UTC and prints it in the default zone: with TIME_ONLY_24 for both
     * formats, "10:00" becomes "15:30" on a device at +05:30.
     */
    public static String formatDateTimeLocal(@TimeDateFormatDef String inputFormat, String dateTimeStr, @TimeDateFormatDef String desiredFormat) {
        String formatedDateTime = null;

        synchronized (lockTime) {
            try {
                // Coverting input string in input format to milliseconds
                DateTimeFormatter inputFmt = DateTimeFormat.forPattern(inputFormat);
                inputFmt = inputFmt.withZoneUTC();
                DateTime dateTime = inputFmt.parseDateTime(dateTimeStr);

                // Coverting milliseconds into desired format
                DateTimeFormatter outputFmt = DateTimeFormat.forPattern(desiredFormat);
                formatedDateTime = outputFmt.print(dateTime.getMillis());

            } catch (Exception e) {
                Log.e(e.toString(), "formatDateTimeLocal: ");
                return null;
            }
        }

        return formatedDateTime;
    }

    /**
     * The reverse of formatDateTimeLocal: the input is parsed in the default zone and printed in
     * UTC, so "15:30" at +05:30 becomes "10:00".
     */
    public static String formatDateTimeUTC(@TimeDateFormatDef String inputFormat, String dateTimeStr, @TimeDateFormatDef String desiredFormat) {
        String formatedDateTime = null;

        synchronized (lockTime) {
            try {
                // Coverting input string in input format to milliseconds
                DateTimeFormatter inputFmt = DateTimeFormat.forPattern(inputFormat);
                DateTime dateTime = inputFmt.parseDateTime(dateTimeStr);

                // Coverting milliseconds into desired format
                DateTimeFormatter outputFmt = DateTimeFormat.forPattern(desiredFormat);
                outputFmt = outputFmt.withZoneUTC();
                formatedDateTime = outputFmt.print(dateTime.getMillis());

            } catch (Exception e) {
                Log.e(e.toString(), "formatDateTimeLocal: ");
                return null;
            }
        }

        return formatedDateTime;
    }

    /**
     * Adds one day before clearing the time fields, so the result is the next midnight in the
     * default zone as epoch milliseconds.
     */
    public static long getBeginningOfNextDay() {
        long beginningOfNextDay = 0;

        synchronized (lockTime) {
            DateTime currentDate = DateTime.now();
            beginningOfNextDay = currentDate.plusDays(1).withHourOfDay(0).withMinuteOfHour(0)
                    .withSecondOfMinute(0).withMillisOfSecond(0).getMillis();

        }

        return beginningOfNextDay;
    }

    public static long getBeginningOfDay() {

        synchronized (lockTime) {
            DateTime currentDate = DateTime.now();
            return currentDate.withHourOfDay(0).withMinuteOfHour(0)
                    .withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
        }

    }

    /**
     * Last millisecond of today in the default zone, pairing with getBeginningOfDay for an
     * inclusive day range.
     */
    public static long getEndOfDay() {
        synchronized (lockTime) {
            DateTime currentDate = DateTime.now();
            return currentDate.withHourOfDay(23).withMinuteOfHour(59)
                    .withSecondOfMinute(59).withMillisOfSecond(999).getMillis();
        }

    }

    /**
     * Joins the zone ID and its short standard-time name with a slash, for example
     * "Europe/London/GMT"; passing false means the standard name is used even while daylight time
     * is in effect.
     */
    public static String getTimeZone() {
        TimeZone currentTimeZone = TimeZone.getDefault();
        return currentTimeZone.getID() + "/" + currentTimeZone.getDisplayName(false, TimeZone.SHORT);
    }

    public static String getTimeZoneByName() {
        TimeZone currentTimeZone = TimeZone.getDefault();
        return currentTimeZone.getDisplayName(false, TimeZone.LONG);
    }

    /**
     * Offset at the current instant, including any daylight saving, converted from milliseconds to
     * seconds, so +05:30 yields 19800.
     */
    public static long getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        int offsetInMillis = tz.getOffset(new Date().getTime());

        return offsetInMillis / 1000;
    }

    /**
     * Lint-only check, kept in class files but not at runtime, that format arguments are one of
     * these listed constants.
     */
    @StringDef({APPLICATION_DATE_FORMAT, DATE_ONLY, DATE_SHORT_TIME_12HR, TIME_ONLY_24, SHORT_DATE_FORMAT_6, SHORT_DATE_FORMAT_7, DATE_SHORT_TIME_12HR_NEW,
            DATE_TIME, TIME_ONLY_AM, DATE_TIME_NEW, DATE_SHORT, APPLICATION_DATE_FORMAT_NEW, TIME_ONLY_WITH_MILLISECONDS, DATE_TIME_IMAGE_NAME})
    @Retention(RetentionPolicy.CLASS)
    public @interface TimeDateFormatDef {
    }

    /**
     * Reformats text in the default zone with English names on both sides, so only the layout
     * changes and no zone shift happens.
     */
    public static String formatDateTime(@TimeDateFormatDef String inputFormat, String dateTimeStr, @TimeDateFormatDef String desiredFormat) {
        String formatedDateTime = null;

        synchronized (lockTime) {
            try {
                // Coverting input string in input format to milliseconds
                DateTimeFormatter inputFmt = DateTimeFormat.forPattern(inputFormat);
                inputFmt = inputFmt.withLocale(Locale.ENGLISH);

                DateTime dateTime = inputFmt.parseDateTime(dateTimeStr);

                //Converting milliseconds into desired format
                DateTimeFormatter outputFmt = DateTimeFormat.forPattern(desiredFormat);
                outputFmt = outputFmt.withLocale(Locale.ENGLISH);
                formatedDateTime = outputFmt.print(dateTime.getMillis());

            } catch (Exception e) {
                // The tag is a fixed string, so the caught exception itself is not logged.
                Log.e("Exception", "formatDateTimeLocal: ");
                return null;
            }
        }

        return formatedDateTime;
    }


    /**
     * Builds a fresh SimpleDateFormat per call, so no formatter is shared and no lock is taken. A
     * parse failure returns an empty string, while other exceptions such as a bad pattern are not
     * caught.
     */
    public static final String utcTOLocal(String sourceFormat, String dateString, String destFormat) {
        String loc = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(dateString);
            SimpleDateFormat dateFormatter = new SimpleDateFormat(destFormat, Locale.US);
            dateFormatter.setTimeZone(TimeZone.getDefault());
            loc = dateFormatter.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return loc;
    }


    /**
     * Parses in the default zone and prints in UTC; as with utcTOLocal, a parse failure yields an
     * empty string.
     */
    public static final String LocalToUtc(String sourceFormat, String dateString, String destFormat) {
        String loc = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat, Locale.ENGLISH);
            Date date = sdf.parse(dateString);

            SimpleDateFormat dateFormatter = new SimpleDateFormat(destFormat, Locale.ENGLISH);
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            loc = dateFormatter.format(date);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return loc;
    }

}
