/*
 * Parses page size text and turns the result into the validator string that an input dialog
 * expects.
 */
package eldanex.gui;

import java.util.OptionalInt;

/**
 * The rule for a page size typed by the user: a whole number of at least 1.
 */
final class PageSizeParser {

    private PageSizeParser() {
    }

    /** The number typed, or empty when the text is no page size. */
    static OptionalInt parsePageSize(String text) {
        try {
            // The text is trimmed first, so " 25 " gives 25, while "0", "-3", "2.5", "abc" and
            // null all give an empty result.
            int pageSize = Integer.parseInt(text.trim());
            return pageSize > 0 ? OptionalInt.of(pageSize) : OptionalInt.empty();
        } catch (NumberFormatException | NullPointerException e) {
            return OptionalInt.empty();
        }
    }

    /** An input dialog's validator: null when the text is a page size, otherwise why not. */
    static String validatePageSize(String text) {
        // A null result means the text is valid, which matches the input dialog's validator rule.
        return parsePageSize(text).isPresent() ? null : "The page size must be a whole number of at least 1.";
    }
}
