/*
 * Formats and parses dates and times for display, mostly in Chinese. Millisecond values become
 * text through SimpleDateFormat helpers. Date strings become milliseconds through str2long and
 * str2long2, which return 0 when parsing fails, and the string overloads chain such a parse into a
 * format. The three calendar helpers write the shared static m* fields under LOCK, and they treat
 * a date of 0 as the current time. Formatters are created on each call and use the default time
 * zone unless noted.
 */
package com.welnoto.swipe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 主要功能：时间工具类
 */
public class TimeUtil {

    /**
     * Guards the shared m* fields and the Calendar work below. Every synchronized block in this
     * class uses it.
     */
    private static final Object LOCK = new Object();
    private static String mYear;
    private static String mMonth;
    private static String mDay;
    private static String mWay;

    /**
     * 获取当前日期和星期
     */
    public static String getDateAndWeek() {
        return getDateAndWeek(0);
    }

    /**
     * 根据date获取星期
     */
    private static String getDateAndWeek(long date) {
        synchronized (LOCK) {
            Calendar c = Calendar.getInstance();
            // Fields are read in UTC+8 whatever the device zone is, so an instant at 20:00 UTC
            // already counts as the next day.
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // A value of 0 leaves the Calendar at the current time.
            if (date != 0) {
                c.setTimeInMillis(date);
            }
            mYear = String.valueOf(c.get(Calendar.YEAR));// 获取当前年份
            // Calendar.MONTH is zero-based, hence the +1.
            mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
            mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
            mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the chain maps each value to
            // its Chinese day character, so 4 becomes 三.
            if ("1".equals(mWay)) {
                mWay = "日";
            } else if ("2".equals(mWay)) {
                mWay = "一";
            } else if ("3".equals(mWay)) {
                mWay = "二";
            } else if ("4".equals(mWay)) {
                mWay = "三";
            } else if ("5".equals(mWay)) {
                mWay = "四";
            } else if ("6".equals(mWay)) {
                mWay = "五";
            } else if ("7".equals(mWay)) {
                mWay = "六";
            }
            // Month and day are not zero-padded, so single digits stay one character wide.
            return "星期" + mWay + " " + mMonth + "月" + mDay + "日";
        }
    }

    /**
     * 根据date获取月日
     */
    private static String getDateAndMonthDay(long date) {
        synchronized (LOCK) {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            if (date != 0) {
                c.setTimeInMillis(date);
            }
            mYear = String.valueOf(c.get(Calendar.YEAR));// 获取当前年份
            mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
            mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
            mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
            if ("1".equals(mWay)) {
                mWay = "日";
            } else if ("2".equals(mWay)) {
                mWay = "一";
            } else if ("3".equals(mWay)) {
                mWay = "二";
            } else if ("4".equals(mWay)) {
                mWay = "三";
            } else if ("5".equals(mWay)) {
                mWay = "四";
            } else if ("6".equals(mWay)) {
                mWay = "五";
            } else if ("7".equals(mWay)) {
                mWay = "六";
            }
            // Same Calendar setup as getDateAndWeek, returning only the unpadded month and day.
            return mMonth + "月" + mDay + "日";
        }
    }

    /**
     * 根据date获取星期
     */
    private static String getDateAndMonthDay2(long date) {
        synchronized (LOCK) {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            if (date != 0) {
                c.setTimeInMillis(date);
            }
            mYear = String.valueOf(c.get(Calendar.YEAR));// 获取当前年份
            mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
            mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
            mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
            if ("1".equals(mWay)) {
                mWay = "Sunday";
            } else if ("2".equals(mWay)) {
                mWay = "Monday";
            } else if ("3".equals(mWay)) {
                mWay = "Tuesday";
            } else if ("4".equals(mWay)) {
                mWay = "Wednesday";
            } else if ("5".equals(mWay)) {
                mWay = "Thursday";
            } else if ("6".equals(mWay)) {
                mWay = "Friday";
            } else if ("7".equals(mWay)) {
                mWay = "Saturday";
            }
            // Returns only the English weekday name, so DAY_OF_WEEK 2 gives Monday.
            return mWay;
        }
    }

    /**
     * @param milliseconds 毫秒
     * @return 转成HH:mm格式的时间字符串
     */
    public static String long2Str(long milliseconds) {
        // Uses the default zone and locale, so 0 ms on a UTC+8 device gives "08:00".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(milliseconds));
    }

    /**
     * @param milliseconds 毫秒
     * @return 转成GMT时区HH:mm:ss格式的字符串
     */
    public static String long2Str2(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // Formatting in GMT turns a duration into clock text, so 3,725,000 ms gives "01:02:05".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(new Date(milliseconds));
    }

    /**
     * @param milliseconds 毫秒
     * @return 转成yyyy-MM-dd HH:mm:ss格式的字符串
     */
    public static String long2Str3(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(milliseconds));
    }

    public static String getNowTime(String format) {
        // format is any SimpleDateFormat pattern, and an invalid one throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 返回预览对话框时间
     */
    public static String getLastTalkMessageDate(long date) {
        // Compares calendar days as yyyy-MM-dd strings. Today's messages show HH:mm, and older
        // ones show MM月dd日 without the year.
        Date nowDate = new Date();
        String nowDateStr = toDate(nowDate.getTime());
        String dateStr = toDate(date);
        if (nowDateStr.equals(dateStr)) {
            //和今天的日期相同就显示具体的时间
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINESE);
            return format.format(date);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINESE);
            return format.format(date);
        }
    }

    /**
     * 得到日期
     */
    public static String getMessageDate(long date) {
        // Same day test as getLastTalkMessageDate, but with seconds, and with the full yyyy/MM/dd
        // date for other days.
        Date nowDate = new Date();
        String nowDateStr = toDate(nowDate.getTime());
        String dateStr = toDate(date);
        if (nowDateStr.equals(dateStr)) {
            //和今天的日期相同就显示具体的时间
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
            return format.format(date);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINESE);
            return format.format(date);
        }
    }

    public static String toDate(long date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        // format(Object) accepts the long because DateFormat formats a Number as epoch
        // milliseconds.
        return format.format(date);
    }

    public static long str2long(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        try {
            // parse reads from the start of the string and may ignore trailing text. A
            // ParseException yields 0.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static long str2long2(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        // The pattern has no time part, so the result is midnight of that day in the default zone.
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * 获取今天某个时间
     */
    public static long getTodayTime(String timeStr) {
        // Takes the part after the first space as the time, so "any 07:30:00" gives today at
        // 07:30:00. Input without a space returns 0.
        String[] times = timeStr.split(" ");
        if (times.length > 1) {
            return str2long(getNowTime("yyyy-MM-dd") + " " + times[1]);
        } else {
            return 0;
        }
    }

    /**
     * 将时间转成时和分
     */
    private static String toTime(long date) {
        return toTime(date, "HH:mm");
    }

    /**
     * 将时间转成月和日
     */
    private static String toSimpleDate(long date) {
        return toTime(date, "MM月dd日");
    }

    /**
     * pattern follows SimpleDateFormat, with a Chinese locale and the default zone.
     */
    public static String toTime(long date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINESE);
        return format.format(date);
    }

    public static String dateToTime(String date) {
        // A string that fails to parse becomes 0 ms, which is the epoch formatted as local time.
        return toTime(str2long(date));
    }

    public static String dateToTime(long date) {
        return toTime(date);
    }

    public static String dateToWeekAndDate(String date) {
        // Unparseable input gives 0, which getDateAndWeek shows as the current day.
        return getDateAndWeek(str2long(date));
    }

    public static String dateToMonthDayAndDate(String date) {
        return getDateAndMonthDay(str2long(date));
    }
    public static String dateToMonthDayAndDate2(String date) {
        // Expects a date-only string parsed by str2long2, unlike the other string overloads.
        return getDateAndMonthDay2(str2long2(date));
    }

    public static String dateToWeekAndDate(long date) {
        return getDateAndWeek(date);
    }


    /**
     * 获取今天剩余时间
     *
     * @param now 当前时间
     * @return 剩余秒数
     */
    public static int getRemainSecondsOneDay(Date now) {
        synchronized (LOCK) {
            Calendar c = Calendar.getInstance();
            // The target is the next midnight in the default zone, so at 23:59:30 the result is
            // 30.
            c.clear();
            c.setTime(now);
            // 日期加1天
            c.add(Calendar.DATE, 1);
            // 时间设置为零点
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // 获取毫秒差
            long start = now.getTime();
            long end = c.getTime().getTime();
            // Milliseconds become whole seconds by truncation, and one day fits easily in an int.
            return (int) ((end - start) / 1000);
        }
    }

    /**
     * 获取课程表的时间
     */
    public static String getCourseDate() {
        synchronized (LOCK) {
            Calendar c = Calendar.getInstance();
            String year = String.valueOf(c.get(Calendar.YEAR));// 获取当前年份
            String month = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
            // Pads month and day to two digits, so month 3 and day 9 give yyyy.03.09.
            if (c.get(Calendar.MONTH) + 1 < 10) {
                month = "0" + month;
            }
            String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
            if (c.get(Calendar.DAY_OF_MONTH) < 10) {
                day = "0" + day;
            }
            return year + "." + month + "." + day;
        }
    }

    /***
     * 获取当前时间的是星期几
     */
    public static int getWeekDay() {
        synchronized (LOCK) {
            final Calendar c = Calendar.getInstance();
            //获取当前时间的是星期几
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayOfWeek <= 0) {
                dayOfWeek = 7;
            }

            return dayOfWeek;
        }
    }

    /**
     * 获取当前时间离0点的秒数
     */
    public static long getSecondsSinceZero() {
        // Equals (now plus the raw zone offset) mod one day, in seconds. For example, at 01:00 in
        // UTC+8, UTC time is 17:00, so (61,200,000 + 28,800,000) mod 86,400,000 ms gives 3600.
        return (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset())
                % (1000 * 60 * 60 * 24) / 1000;
    }


    public static String getSecondsSinceZeroByTime(long seconds) {
        long sec = 0;
        long min = 0;
        long hour = 0;
        // Under a minute gives "00:ss", so 7 gives "00:07".
        if (seconds < 10) {
            return "00:" + "0" + seconds;
        } else if (seconds < 60) {
            return "00:" + seconds;
        } else if (seconds < 3600) {
            // Under an hour gives mm:ss, so 125 gives "02:05".
            min = seconds / 60;
            sec = seconds - min * 60;
            if (min < 10) {
                if (sec < 10) {
                    return "0" + min + ":" + "0" + sec;
                } else {
                    return "0" + min + ":" + sec;
                }
            } else {
                if (sec < 10) {
                    return min + ":" + "0" + sec;
                } else {
                    return min + ":" + sec;
                }
            }
        } else {
            // From one hour up the result is hh:mm, so 3725 gives "01:02", and hours above 99 make
            // it wider.
            hour = seconds / 3600;
            min = (seconds - hour * 3600) / 60;
            sec = seconds - hour * 3600 - min * 60;
            if (hour < 10) {
                if (min < 10) {
                    if (sec < 10) {
                        return "0" + hour + ":" + "0" + min;
                    } else {
                        return "0" + hour + ":" + "0" + min;
                    }
                } else {
                    if (sec < 10) {
                        return "0" + hour + ":" + min;
                    } else {
                        return "0" + hour + ":" + min;
                    }
                }
            } else {
                if (min < 10) {
                    if (sec < 10) {
                        return hour + ":" + "0" + min;
                    } else {
                        return hour + ":" + "0" + min;
                    }
                } else {
                    if (sec < 10) {
                        return hour + ":" + min;
                    } else {
                        return hour + ":" + min;
                    }
                }
            }
        }
    }
}
