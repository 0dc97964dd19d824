/*
 * Holds a date and time from a value editor as six plain fields, stored exactly as passed. The
 * constructor checks no ranges, so a month of 13 or a minute of 60 is kept as it is, and the
 * getters return the fields unchanged.
 */
package t3.datamasking;

import java.util.TimeZone;

/**
 * A date and a time of day to the minute, in a time zone; months count from 1.
 */
public class DateTimeValue implements EditableValue {

    private final TimeZone timeZone;
    private final int year;
    private final int month;
    private final int day;
    private final int hours;
    private final int minutes;

    public DateTimeValue(TimeZone timeZone, int year, int month, int day, int hours, int minutes) {
        this.timeZone = timeZone;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hours = hours;
        this.minutes = minutes;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
