/*
 * Date arithmetic, formatting and parsing built on Calendar and SimpleDateFormat. Each component
 * getter parses the text with the caller's pattern through parseDate, reformats the Date with a
 * fixed pattern and converts that text to an int. Because of this, the getters use the default
 * time zone and can throw ParseException. Every call builds its own SimpleDateFormat, so no
 * formatter is shared between calls or threads.
 */
package app.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 날짜 관련 처리
 */
public class DateUtil {

    /**
     * Calendar.add carries over into the day, month and year, so 23:00 plus 2 hours gives 01:00 of
     * the next day; a negative amount subtracts.
     */
    public static Date addHours(Date date, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.HOUR_OF_DAY, amount);
        return c.getTime();
    }

    public static Date addMinutes(Date date, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, amount);
        return c.getTime();
    }

    /**
     * 날짜를 지정한 형식으로 출력한다.
     */
    public static String formatDate(Date date, String format) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * The day is reformatted as two digits with "dd" and then parsed, so "07" becomes 7; the range
     * is 1 to 31.
     */
    public static int getDayOfMonth(String date, String format) throws ParseException {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return Integer.parseInt(sdf.format(parseDate(date, format)));
    }

    /**
     * 시간 얻기
     */
    public static int getHourOfDay(String date, String format) throws ParseException {
        // Example: "09:30" with pattern "HH:mm" is reformatted as "09", which gives 9; the range
        // is 0 to 23.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return Integer.parseInt(sdf.format(parseDate(date, format)));
    }

    public static int getMinuteOfHour(String date, String format) throws ParseException {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("mm");
        return Integer.parseInt(sdf.format(parseDate(date, format)));
    }

    public static int getMonthOfYear(String date, String format) throws ParseException {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MM");
        return Integer.parseInt(sdf.format(parseDate(date, format)));
    }

    public static int getYear(String date, String format) throws ParseException {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return Integer.parseInt(sdf.format(parseDate(date, format)));
    }

    /**
     * 날짜 생성하기
     */
    public static Date parseDate(String date, String format) throws ParseException {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over: "25:00" with
        // "HH:mm" becomes 01:00 of the next day. Parsing starts at the beginning of the text and
        // need not use all of it. Text that cannot be parsed from the start throws ParseException.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.parse(date);
    }

}
