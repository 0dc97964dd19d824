/*
 * Builds TimeLiteral constants at translation time for the date functions; isoDate is the same
 * builder as date, and the text path tries three ISO-8601 forms from fullest to barest.
 */
package t3.utils.mongosql;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * GETDATE(), DATE(...) and ISODATE(...): now with no argument, else the date of an ISO-8601 text
 * (a date alone is its midnight UTC, a time without zone is UTC) or of milliseconds since 1970.
 */
final class DateFunctions {

    private DateFunctions() {
    }

    static Expression date(ExpressionList args) {
        // Column references and * are refused before the arity check.
        FunctionRegistry.rejectNonScalarArgs(args);
        if (args.isEmpty()) {
            return TimeLiteral.of(null);
        }
        if (args.size() != 1) {
            throw new IllegalArgumentException("Date() takes zero or one argument(s)");
        }
        Object value = args.get2(0).getValue();
        if (value instanceof Number) {
            // longValue drops any fraction, so 1500.9 is taken as 1500 milliseconds.
            return TimeLiteral.of(new Date(((Number) value).longValue()));
        }
        if (value instanceof String) {
            return TimeLiteral.of(Date.from(parse((String) value)));
        }
        throw new IllegalArgumentException("argument should be either a string or a number");
    }

    static Expression isoDate(ExpressionList args) {
        return date(args);
    }

    private static Instant parse(String text) {
        try {
            // Instant.parse needs a zone designator such as a trailing Z; without one this throws
            // and the next form is tried.
            return Instant.parse(text);
        } catch (DateTimeParseException e) {
            // not a full timestamp with zone
        }
        try {
            return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            // A date without a time becomes midnight UTC; text that fits no form lets this
            // DateTimeParseException propagate to the caller.
            return LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant();
        }
    }
}
