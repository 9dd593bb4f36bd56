/*
 * Converts between Date objects, millisecond timestamps and text. It uses the fixed yyyy-MM-dd
 * HH:mm:ss pattern for exchange and shorter patterns for display.
 */
package com.zennotec.susong51.mobile.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_NO_SECOND = "yyyy-MM-dd HH:mm"; 

    /**
     * Date to string.
     *
     * @param date the date
     * @return the string
     */
    public static String convertToString(Date date) {
        String result = null;
        if (date == null) {
            result = null;
        } else {
            // A new SimpleDateFormat per call keeps instances unshared, since that class is not
            // thread-safe. HH gives 24-hour time padded to two digits.
            final DateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT,
                    Locale.getDefault());
            result = sdf.format(date).toString();
        }
        return result;
    }

    /**
     * String to date.
     *
     * @param date the date
     * @return the date
     * @throws ParseException the parse exception
     */
    public static Date convertFromString(String date) throws ParseException {
        Date result = null;
        if (date == null)
            result = null;
        else {
            final DateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT,
                    Locale.getDefault());
            // This throws ParseException when the text does not begin with the full pattern; any
            // text after a match is ignored.
            result = sdf.parse(date);
        }
        return result;
    }

    /**
     * 将时间转为显示格式
     */
    public static String convertForDisplay(Date date) {
        String result = null;
        if (date == null) {
            result = null;
        } else {
            // The single-letter M, d and H drop leading zeros, so month 3 shows as 3 rather than
            // 03.
            final DateFormat sdf = new SimpleDateFormat("yyyy年M月d日 H:mm",
                    Locale.getDefault());
            result = sdf.format(date).toString();
        }
        return result;
    }

    /**
     * 将时间数转为日期
     */
    public static String convertForDiaplay(Long dateNum) {

        // A null timestamp yields an empty string here, whereas convertForDisplay(Date) yields
        // null for a null date.
        if (dateNum == null) {
            return "";
        } else {
            return convertForDisplay(dateNum, "yyyy-MM-dd");
        }
    }

    /**
     * 转换时间格式
     */
    public static String convertForDisplay(long timestamp, String destFormat) {

        final DateFormat sdf = new SimpleDateFormat(destFormat,
                Locale.getDefault());
        // timestamp is read as milliseconds since the epoch and formatted in the device's default
        // time zone.
        return sdf.format(new Date(timestamp));
    }
}
