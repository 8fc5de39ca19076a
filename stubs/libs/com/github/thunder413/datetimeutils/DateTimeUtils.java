package com.github.thunder413.datetimeutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for DateTimeUtils (com.github.thunder413.datetimeutils), which no registry serves
 * here: writes a date with a SimpleDateFormat pattern.
 */
public class DateTimeUtils {

    public static String formatWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Reads "2024-03-05", "2024-3-5" or "2024-03-05 10:20:30" and writes it with the pattern.
     */
    public static String formatWithPattern(String date, String pattern) {
        String text = date.trim();
        String form = text.contains(":") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return formatWithPattern(new SimpleDateFormat(form, Locale.US).parse(text), pattern);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + date, e);
        }
    }
}
