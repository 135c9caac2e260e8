/*
 * Converts between milliseconds, Date objects and text. Stored strings come back through parse,
 * which tries full precision, then minute precision, then day precision. Callers that cannot parse
 * fall back to 0 or to the original text. The other methods are small helpers for whole seconds,
 * elapsed-time labels, calendar fields in the default time zone and lists of upcoming days.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.text.TextUtils;

import com.bratavik.cmt.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 * <p>
 * Times kept as strings use SDF_ALL ("yyyy-MM-dd HH:mm:ss"); that is what getTime() writes and
 * what str2Long reads. The formats are shared, so every use inside this class locks the format.
 */
public final class TimeUtils {

    /** 2016-01-01 08:30:00 */
    public static final SimpleDateFormat SDF_ALL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /** 2016-01-01 08:30 */
    public static final SimpleDateFormat SDF_YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /** 2016年01月01日 08:30 */
    public static final SimpleDateFormat SDF_YMDHM_CN = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
    /** 01-01 08:30 */
    public static final SimpleDateFormat SDF_MDHM = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    /** 01月01日 */
    public static final SimpleDateFormat SDF_MD_CN = new SimpleDateFormat("MM月dd日", Locale.CHINA);
    /** 2016-01 */
    public static final SimpleDateFormat SDF_YM = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
    /** 2016-01-01 */
    public static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /** 08:30:00.123 */
    public static final SimpleDateFormat SDF_HMSSSS = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA);

    private static final long ONE_SECOND = 1000L;
    private static final long ONE_MINUTE = 60 * ONE_SECOND;

    private TimeUtils() {
    }

    private static String format(SimpleDateFormat sdf, Date date) {
        // SimpleDateFormat keeps a working Calendar inside, so two threads using the same constant
        // at once could mix their results. The lock is taken on the format object itself.
        synchronized (sdf) {
            return sdf.format(date);
        }
    }

    /**
     * Parses a stored time string. "yyyy-MM-dd HH:mm:ss" is tried first, then the shorter
     * "yyyy-MM-dd HH:mm" and "yyyy-MM-dd". Null when the text is empty or none of them fits.
     */
    private static Date parse(String time) {
        // Null and "" both count as unreadable.
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String text = time.trim();
        // The order matters because parse(String) accepts a prefix and ignores trailing text. If
        // SDF_YMD were tried first, a full "yyyy-MM-dd HH:mm:ss" string would be read as midnight
        // and its time dropped, so the longest pattern goes first.
        SimpleDateFormat[] formats = {SDF_ALL, SDF_YMDHM, SDF_YMD};
        for (SimpleDateFormat sdf : formats) {
            synchronized (sdf) {
                try {
                    return sdf.parse(text);
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }
        LogUtils.e("TimeUtils", "can not parse time: " + time);
        return null;
    }

    private static Calendar getCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * 当前时间, e.g. "2016-01-01 08:30:00"
     */
    public static String getTime() {
        return format(SDF_ALL, new Date());
    }

    /**
     * The date as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime(Date date) {
        return format(SDF_ALL, date);
    }

    /**
     * A time in milliseconds in the given format.
     */
    public static String getTime(SimpleDateFormat sdf, long time) {
        return format(sdf, new Date(time));
    }

    /**
     * A stored time string ("yyyy-MM-dd HH:mm:ss") in the given format. Text that is not such a
     * time is returned unchanged, and null stays null.
     */
    public static String getTime(SimpleDateFormat sdf, String time) {
        Date date = parse(time);
        if (date == null) {
            // The text goes back unchanged, so a display can still show whatever was stored.
            return time;
        }
        return format(sdf, date);
    }

    /**
     * A time in milliseconds in the given format.
     */
    public static String getDate(SimpleDateFormat sdf, long time) {
        return getTime(sdf, time);
    }

    /**
     * A stored time string in the given format; see getTime(SimpleDateFormat, String).
     */
    public static String getDate(SimpleDateFormat sdf, String time) {
        return getTime(sdf, time);
    }

    /**
     * A stored time string ("yyyy-MM-dd HH:mm:ss") in milliseconds, or 0 when it can not be read.
     */
    public static long str2Long(String time) {
        Date date = parse(time);
        // 0 is also the epoch value, so callers cannot tell an unreadable string from that
        // instant.
        return date == null ? 0 : date.getTime();
    }

    /**
     * A time string in the given format in milliseconds, or 0 when it can not be read.
     */
    public static long str2Long(SimpleDateFormat sdf, String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // The lock is on the caller's format, so the same rule covers the shared constants when
        // they are passed in.
        synchronized (sdf) {
            try {
                return sdf.parse(time.trim()).getTime();
            } catch (ParseException e) {
                LogUtils.e("TimeUtils", "can not parse time: " + time);
                return 0;
            }
        }
    }

    /**
     * Milliseconds to whole seconds.
     */
    public static long getTimeToSeconds(long time) {
        // Integer division truncates: 1999 ms gives 1.
        return time / ONE_SECOND;
    }

    /**
     * A stored time string in whole seconds, or 0 when it can not be read.
     */
    public static long getTimeToSeconds(String time) {
        return getTimeToSeconds(str2Long(time));
    }

    /**
     * 耗时, e.g. 90 minutes gives hour_label(1) + "30" + minute, 45 minutes gives "45" + minute and
     * less than a minute gives "0" + minute.
     */
    public static String getExpendTime(Context context, long time) {
        // Negative durations are clamped to 0 and partial minutes are dropped. For example,
        // 5,400,000 ms gives totalMinute 90, hour 1 and minute 30.
        int totalMinute = (int) (Math.max(time, 0) / ONE_MINUTE);
        int minute = totalMinute % 60;
        int hour = totalMinute / 60;
        String timeString = "";
        if (hour > 0) {
            timeString = context.getString(R.string.hour_label, hour);
        } else if (minute == 0) {
            // This branch is reached only when hour and minute are both 0, and it gives "0" plus
            // the minute unit. 120 minutes takes the hour branch instead and shows the hour label
            // alone.
            timeString = minute + context.getString(R.string.minute);
        }
        if (minute > 0) {
            timeString = timeString + minute + context.getString(R.string.minute);
        }
        return timeString;
    }

    /**
     * True when the text is a real time in the form "yyyy-MM-dd HH:mm:ss" (checked strictly, so
     * "0000-00-00 00:00:00" is not valid).
     */
    public static boolean isValidDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        // A fresh format per call needs no lock. setLenient(false) rejects out-of-range fields,
        // such as month 13, instead of rolling them into the next year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        sdf.setLenient(false);
        String text = time.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = sdf.parse(text, position);
        // Comparing the index with the length rejects a valid time followed by extra characters,
        // which parse alone would accept.
        return date != null && position.getIndex() == text.length();
    }

    public static int getYear(long time) {
        // Calendar.getInstance uses the default time zone, so these fields follow the device
        // setting.
        return getCalendar(time).get(Calendar.YEAR);
    }

    public static int getHour(long time) {
        return getCalendar(time).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinutes(long time) {
        return getCalendar(time).get(Calendar.MINUTE);
    }

    /**
     * The given number of days as "yyyy-MM-dd", starting with today.
     */
    public static String[] getDateStrs(int count) {
        // A negative count gives an empty array instead of an exception.
        String[] dates = new String[Math.max(count, 0)];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < dates.length; i++) {
            dates[i] = format(SDF_YMD, calendar.getTime());
            // add carries into the month and year, so the day after the last day of a month is the
            // first day of the next.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}
