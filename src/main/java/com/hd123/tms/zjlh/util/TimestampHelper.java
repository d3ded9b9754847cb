/*
 * Converts between java.sql.Timestamp and text in Asia/Shanghai time using Joda formatters.
 * Timestamps print either with a colon before the milliseconds or as a compact digit string.
 * Parsing tries the millisecond layout first, then the seconds-only layout, and otherwise throws
 * an error built from a string resource. strTxtDate separately rewrites slash-separated dates into
 * dash-separated ones.
 */
package com.hd123.tms.zjlh.util;

import android.text.TextUtils;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.app.TMSMobileApplication;

import java.sql.Timestamp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class TimestampHelper {

    private static final DateTimeZone CN_TIME_ZONE = DateTimeZone.forID("Asia/Shanghai");

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The milliseconds follow a colon, not a dot, e.g. "...12:30:05:250"; the parser uses the same
     * layout.
     */
    private static final DateTimeFormatter DATE_WITH_MILLISECONDS_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * Gives 17 digits with no separators; a time of 08:05:03.007 ends in "080503007".
     */
    private static final DateTimeFormatter DATE_BILL_NUM_FORMAT = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");

    private TimestampHelper() {
    }

    /**
     * Only millisecond precision is kept, because getTime drops the finer nanos.
     */
    public static String getCNStringFromTimestamp(final Timestamp timestamp) {
        return DATE_WITH_MILLISECONDS_FORMAT.withZone(CN_TIME_ZONE)
                .print(timestamp.getTime());
    }

    public static String getBillNumFromTimestamp(final Timestamp timestamp) {
        return DATE_BILL_NUM_FORMAT.withZone(CN_TIME_ZONE)
                .print(timestamp.getTime());
    }

    public static Timestamp getTimestampFormEpochZero() {
        return new Timestamp(0);
    }

    /**
     * If the millisecond layout fails, the seconds-only layout is tried; if both fail, the input
     * is put into the resource message and e2 is kept as the cause.
     */
    public static Timestamp getTimestampFormCNString(final String cnString) {
        try {
            final DateTime dateTime = DATE_WITH_MILLISECONDS_FORMAT.withZone(CN_TIME_ZONE)
                    .parseDateTime(cnString);
            return new Timestamp(dateTime.getMillis());
        }
        catch (IllegalArgumentException e) {
            try {
                final DateTime dateTime = DATE_FORMAT.withZone(CN_TIME_ZONE)
                        .parseDateTime(cnString);
                return new Timestamp(dateTime.getMillis());
            }
            catch (IllegalArgumentException e2) {
                throw new IllegalArgumentException(String.format(TMSMobileApplication.getAppContext()
                        .getString(R.string.the_time_format_that_cannot_be_recognized), cnString), e2);
            }
        }
    }

    public static Timestamp getTimestampFromNow() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * 将yyyy/M/d格式的日期转换为yyyy-MM-dd
     *
     * @param date 格式yyyy/M/d h:mm:ss
     */
    public static String strTxtDate(String date) {
        // The year before the first slash is kept as is, the month is taken from between the first
        // and last slash, and the day from after the last slash up to the first space; the time
        // part is dropped. So "yyyy/3/5 8:00:00" becomes "yyyy-03-05". The input needs two
        // slashes, because with one the month substring throws StringIndexOutOfBoundsException.
        String strDate = "";
        if (TextUtils.isEmpty(date)) return strDate;
        //判断是否为斜杠分隔的格式
        if (date.indexOf('/') > -1) {
            String year = date.substring(0, date.indexOf('/'));

            String month = date.substring(date.indexOf('/') + 1, date.lastIndexOf('/'));

            String dates = "";
            if (date.indexOf(' ') > -1) {
                dates = date.substring(date.lastIndexOf('/') + 1, date.indexOf(' '));
            } else {
                dates = date.substring(date.lastIndexOf('/') + 1);
            }
            month = singleToDouble(month);
            dates = singleToDouble(dates);
            strDate = year + "-" + month + "-" + dates;
        } else {
            // Text without a slash is returned unchanged, even if it is in some other layout.
            strDate = date;
        }
        return strDate;
    }

    /**
     * 判断长度转化为双位数
     */
    private static String singleToDouble(String str) {
        // Only length 2 is left unchanged, so "3" becomes "03", but "" becomes "0" and "123"
        // becomes "0123".
        if (str.length() == 2) return str;
        else return "0" + str;
    }
}
