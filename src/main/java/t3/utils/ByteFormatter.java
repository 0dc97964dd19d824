/*
 * Static text helpers with no shared state. They format sizes in binary units and localized dates,
 * and give counts with plural nouns. They also parse numbers, read bundled UTF-8 resources, and
 * turn a wildcard pattern into a regular expression to find where it matches. Several methods are
 * second names that only delegate.
 */
package t3.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

/**
 * Text helpers: byte sizes, dates, counts and plurals, number parsing, bundled text resources and
 * wildcard matching.
 */
public final class ByteFormatter {

    /**
     * Unit letters for the powers 1 to 6 of 1024; the index exponent - 1 picks the letter.
     */
    private static final String UNITS = "KMGTPE";

    private ByteFormatter() {
    }

    /** A byte count in binary units, e.g. 512 B, 1.5 KB, 2.0 GB. */
    public static String format(long bytes) {
        // Values below 1024, negative ones included, print as plain bytes.
        if (bytes < 1024) {
            return bytes + " B";
        }
        // The index of the highest set bit, divided by 10, is the power of 1024. For 1536 it is 10
        // / 10 = 1, so 1536 / 1024 gives "1.5 KB"; Long.MAX_VALUE gives 62 / 10 = 6, the letter E.
        int exponent = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        // Locale.ROOT keeps the decimal point a dot, whatever the default locale.
        return String.format(Locale.ROOT, "%.1f %cB", bytes / (double) (1L << (exponent * 10)),
                UNITS.charAt(exponent - 1));
    }

    /** The date in the medium style of the default locale, e.g. "Jan 5, 2025". */
    public static String format(LocalDate date) {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(date);
    }

    /** Display text: null shows as empty text. */
    public static String format(String text) {
        return text == null ? "" : text;
    }

    /** The count followed by the word in the matching number, e.g. "1 unit", "3 units". */
    public static String formatCount(int count, String word) {
        return count + " " + pluralize(word, count);
    }

    /** The word as it goes with {@code count}: singular for 1, plural otherwise. */
    public static String pluralize(String word, int count) {
        return pluralize(word, count == 1);
    }

    public static String pluralize(String word, boolean singular) {
        if (singular) {
            return word;
        }
        String lower = word.toLowerCase(Locale.ROOT);
        // A consonant before the final y turns "city" into "cities"; a vowel before it, as in
        // "day", only adds s.
        if (lower.matches(".*[^aeiou]y")) {
            return word.substring(0, word.length() - 1) + "ies";
        }
        // The test uses the lower-cased word but the original word is extended, so "Box" becomes
        // "Boxes".
        if (lower.matches(".*(s|x|z|ch|sh)")) {
            return word + "es";
        }
        return word + "s";
    }

    public static String inflect(String word, boolean singular) {
        return pluralize(word, singular);
    }

    public static String toStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }

    public static String asString(Object value) {
        return toStringOrNull(value);
    }

    /**
     * An Integer, or a Long when it does not fit, for whole numbers; a Double otherwise. Null for
     * null or text that is not a number.
     */
    public static Number parseNumber(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        try {
            // Whole numbers are tried first, so "42" becomes an Integer and "3000000000", which is
            // out of int range, becomes a Long.
            long value = Long.parseLong(trimmed);
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return Integer.valueOf((int) value);
            }
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            // not a whole number
        }
        try {
            // Double.valueOf also accepts forms such as "1e3" or "NaN"; any text it rejects gives
            // null.
            return Double.valueOf(trimmed);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A UTF-8 text resource found through {@code owner}; a missing resource gives empty text. */
    public static String readResource(Class<?> owner, String path) {
        // The path resolves as with Class.getResourceAsStream: relative to the owner's package
        // unless it starts with a slash. Try-with-resources closes the stream on every path out.
        try (InputStream in = owner.getResourceAsStream(path)) {
            if (in == null) {
                Logger.warn("Resource not found: {}", path);
                return "";
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read resource " + path, e);
        }
    }

    public static String loadResource(Class<?> owner, String path) {
        return readResource(owner, path);
    }

    /**
     * The ranges of {@code text} matching the wildcard {@code pattern}, where * stands for any run
     * of characters and ? for one character. Each range is a pair of start and exclusive end.
     */
    public static List<Pair<Integer, Integer>> findMatches(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        // Runs of ordinary characters are quoted, so regex metacharacters in the pattern, such as
        // a dot, match literally.
        for (char c : pattern.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        List<Pair<Integer, Integer>> matches = new ArrayList<>();
        // Without DOTALL, * and ? do not match line terminators. Example: "a*c" becomes a quoted
        // a, then .*, then a quoted c, and it greedily finds one range, 0 to 6, in "abcabc".
        Matcher matcher = Pattern.compile(regex.toString()).matcher(text);
        while (matcher.find()) {
            // Empty matches are left out, so "*" on "abc" gives the single range 0 to 3, and an
            // empty pattern gives no ranges.
            if (matcher.end() > matcher.start()) {
                matches.add(new Pair<>(matcher.start(), matcher.end()));
            }
        }
        return matches;
    }
}
