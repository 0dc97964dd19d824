/*
 * Reads one LocalDateTime from two SWT DateTime widgets: the date parts from the first and the
 * time parts, to the second, from the other.
 */
package t3.datamasking;

import java.time.LocalDateTime;

import org.eclipse.swt.widgets.DateTime;

/**
 * A date widget and a time widget that together give one date and time.
 */
public class DateTimeSource {

    private final DateTime date;
    private final DateTime time;

    public DateTimeSource(DateTime date, DateTime time) {
        this.date = date;
        this.time = time;
    }

    public DateTime getDate() {
        return date;
    }

    public DateTime getTime() {
        return time;
    }

    /** The date and time the widgets show, to the second. */
    public LocalDateTime getValue() {
        // SWT months count from 0, so adding 1 matches LocalDateTime, e.g. widget month 0 becomes
        // January.
        return LocalDateTime.of(date.getYear(), date.getMonth() + 1, date.getDay(), time.getHours(), time.getMinutes(),
                time.getSeconds());
    }
}
