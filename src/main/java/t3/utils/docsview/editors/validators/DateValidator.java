/*
 * Converts between java.util.Date values and ISO-8601 instant text, with blanks around the text
 * ignored.
 */
package t3.utils.docsview.editors.validators;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * An ISO-8601 instant, such as 2024-01-31T12:00:00Z or 2024-01-31T12:00:00.250+01:00.
 */
public class DateValidator extends Validator {

    @Override
    public Result validate(String text) {
        try {
            return Result.valid(Date.from(Instant.parse(text.trim())));
        } catch (DateTimeParseException e) {
            // Only a DateTimeParseException is turned into this message.
            return Result.invalid("Enter a date as yyyy-MM-ddTHH:mm:ssZ, for example 2024-01-31T12:00:00Z");
        }
    }

    @Override
    public String format(Object value) {
        // Instant.toString always writes UTC with a Z, so a date typed with an offset is shown
        // again in UTC.
        return value instanceof Date ? ((Date) value).toInstant().toString() : value == null ? "" : value.toString();
    }
}
