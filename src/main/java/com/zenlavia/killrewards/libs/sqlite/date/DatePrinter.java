package com.zenlavia.killrewards.libs.sqlite.date;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Specifies the methods to print dates (and times).
 */
public interface DatePrinter {
    /**
     * Formats a millisecond {@code long} value.
     *
     * @param millis The millisecond value to format.
     * @return The formatted value.
     */
    String format(long millis);

    /**
     * Formats a {@code Date} object.
     *
     * @param date The date to format.
     * @return The formatted value.
     */
    String format(Date date);

    /**
     * Formats a {@code Calendar} object.
     *
     * @param calendar The calendar to format.
     * @return The formatted value.
     */
    String format(Calendar calendar);

    /**
     * Formats a millisecond {@code long} value.
     *
     * @param millis The millisecond value to format.
     * @param buf The buffer to append to.
     * @return The buffer to append to.
     */
    StringBuffer format(long millis, StringBuffer buf);

    /**
     * Formats a {@code Date} object.
     *
     * @param date The date to format.
     * @param buf The buffer to append to.
     * @return The buffer to append to.
     */
    StringBuffer format(Date date, StringBuffer buf);

    /**
     * Formats a {@code Calendar} object.
     *
     * @param calendar The calendar to format.
     * @param buf The buffer to append to.
     * @return The buffer to append to.
     */
    StringBuffer format(Calendar calendar, StringBuffer buf);

    /**
     * Gets the pattern used by this printer.
     *
     * @return The pattern.
     */
    String getPattern();

    /**
     * Gets the time zone used by this formatter.
     *
     * @return The zone.
     */
    TimeZone getTimeZone();

    /**
     * Gets the locale used by this printer.
     *
     * @return The locale.
     */
    Locale getLocale();

    /**
     * Formats an object into the supplied {@link StringBuffer}.
     * @param obj the object to format.
     * @param toAppendTo the result appended to it.
     * @param pos the field position.
     * @return the buffer appended to.
     */
    StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);
}
