/*
 * Reads and writes BSON timestamps as two unsigned 32-bit parts. A regular expression picks out
 * the digits, a range check bounds them, and the parts are stored in the int fields of
 * BsonTimestamp.
 */
package t3.utils.docsview.bson.editors.validators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;

import t3.utils.docsview.editors.validators.Validator;

/**
 * A timestamp as Timestamp(seconds, increment), or just "seconds, increment"; each part is an
 * unsigned 32-bit number.
 */
public class TimestampValidator extends Validator {

    /**
     * The "Timestamp(" prefix and the closing parenthesis are each optional on their own, so
     * "Timestamp(5, 1" and "5, 1)" also match. Up to 10 digits always fit in a long, so parsing
     * cannot overflow before the range check.
     */
    private static final Pattern TIMESTAMP = Pattern.compile("(?:Timestamp\\s*\\()?\\s*(\\d{1,10})\\s*,\\s*(\\d{1,10})\\s*\\)?");
    /**
     * The largest unsigned 32-bit value, 4294967295.
     */
    private static final long MAX = 0xFFFFFFFFL;

    @Override
    public Result validate(String text) {
        Matcher m = TIMESTAMP.matcher(text.trim());
        if (m.matches()) {
            long seconds = Long.parseLong(m.group(1));
            long increment = Long.parseLong(m.group(2));
            // 4294967296 has 10 digits but is refused here. A value in range is cast to int, so
            // 4294967295 is stored as -1, which has the same 32 bits.
            if (seconds <= MAX && increment <= MAX) return Result.valid(new BsonTimestamp((int) seconds, (int) increment));
        }
        return Result.invalid("Enter a timestamp as Timestamp(seconds, increment)");
    }

    @Override
    public String format(Object value) {
        if (!(value instanceof BsonTimestamp)) return value == null ? "" : value.toString();
        BsonTimestamp ts = (BsonTimestamp) value;
        // toUnsignedLong undoes the signed cast: a stored -1 is shown as 4294967295, so text
        // written here parses back to the same timestamp.
        return "Timestamp(" + Integer.toUnsignedLong(ts.getTime()) + ", " + Integer.toUnsignedLong(ts.getInc()) + ")";
    }
}
