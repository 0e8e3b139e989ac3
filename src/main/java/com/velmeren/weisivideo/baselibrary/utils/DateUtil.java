/*
 * Formats the current time and parses expiry strings into epoch milliseconds with fixed patterns
 * and Locale.US. Each call builds its own SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类（格式 yyyy-MM-dd HH:mm:ss，也接受 yyyy-MM-dd；数字统一用西文格式）
 */
public class DateUtil {

    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_DATE = "yyyy-MM-dd";

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDateTime() {
        // Uses the device's default time zone; Locale.US keeps the digits Western whatever the app
        // language.
        return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.US).format(new Date());
    }

    /**
     * 到期时间转毫秒时间戳；为null、空白或无法解析时返回0
     */
    public static long vipExpireDate2Time(String date) {
        if (StringUtils.isBlank(date)) {
            return 0L;
        }
        String text = date.trim();
        // The full pattern is tried first. A value holding only the date fails it and is then read
        // by the second pattern as midnight in local time.
        Date parsed = parse(text, PATTERN_DATE_TIME);
        if (parsed == null) {
            parsed = parse(text, PATTERN_DATE);
        }
        return parsed == null ? 0L : parsed.getTime();
    }

    //整串都符合格式时才算解析成功
    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        // A parse that stops early, for example before extra characters after the seconds, counts
        // as a failure, so 0 is returned.
        if (date == null || position.getIndex() != text.length()) {
            return null;
        }
        return date;
    }
}
