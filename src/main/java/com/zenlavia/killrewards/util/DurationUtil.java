package com.zenlavia.killrewards.util;

import java.time.Duration;

public final class DurationUtil {

    private DurationUtil() {
    }

    /**
     * Days, hours, minutes and seconds with the zero parts left out, e.g. 3725 seconds gives
     * "1h 2m 5s"; a duration under one second gives "0s".
     */
    public static String format(Duration duration) {
        StringBuilder text = new StringBuilder();
        // Days are not capped, so 90000 seconds gives "1d 1h".
        append(text, duration.toDaysPart(), "d");
        append(text, duration.toHoursPart(), "h");
        append(text, duration.toMinutesPart(), "m");
        append(text, duration.toSecondsPart(), "s");
        return text.length() == 0 ? "0s" : text.toString();
    }

    private static void append(StringBuilder text, long amount, String unit) {
        if (amount == 0) return;
        // Parts are joined by one space, with none leading.
        if (text.length() > 0) text.append(' ');
        text.append(amount).append(unit);
    }
}
