/*
 * Turns an Instant into a localized medium-style date and time in the system default zone, using
 * one shared formatter.
 */
package t3.utils.format;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Formats instants for display in the local time zone.
 */
public final class TimeFormat {

    /**
     * The zone is read once, when the class loads. DateTimeFormatter is immutable, so one instance
     * serves all threads.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
            .withZone(ZoneId.systemDefault());

    private TimeFormat() {
    }

    /** The instant as local date and time, or an empty text for null. */
    public static String format(Instant instant) {
        return instant == null ? "" : FORMAT.format(instant);
    }
}
