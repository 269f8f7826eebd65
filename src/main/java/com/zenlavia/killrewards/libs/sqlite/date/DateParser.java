package com.zenlavia.killrewards.libs.sqlite.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Specifies the methods to parse date strings.
 */
public interface DateParser {
    /**
     * Parses strings of this formatter's forms.  Parsing may cease before the end
     * of the text is reached if the text is not in the appropriate form.
     *
     * @param source A String, part of which should be parsed.
     * @param pos    A ParsePosition object with index and error index information.
     * @return A Date parsed from the string.
     */
    Date parse(String source, ParsePosition pos);

    /**
     * Parses a formatted date string according to the format.
     *
     * @param source the string to parse.
     * @return The Date parsed from the string.
     * @throws ParseException when the source cannot be parsed.
     */
    Date parse(String source) throws ParseException;

    /**
     * Parses strings of this formatter's forms. Parsing stops when the format is satisfied or
     * the source is not in the correct form.
     *
     * @param source A String, part of which should be parsed.
     * @return An Object parsed from the string.
     * @throws ParseException when the source cannot be parsed.
     */
    Object parseObject(String source) throws ParseException;

    /**
     * Parses strings of this formatter's forms. Parsing stops as soon as the parser's format is exhausted or the
     * source is not in the correct form.
     *
     * @param source A String, part of which should be parsed.
     * @param pos    A ParsePosition object with index and error index information.
     * @return An Object parsed from the string.
     */
    Object parseObject(String source, ParsePosition pos);

    /**
     * Gets the pattern used by this parser
     *
     * @return The pattern.
     */
    String getPattern();

    /**
     * Gets the time zone used by this instance.
     *
     * @return The zone.
     */
    TimeZone getTimeZone();

    /**
     * Gets the locale used by this instance.
     *
     * @return The locale.
     */
    Locale getLocale();
}
