/*
 * Single-method interface that returns formatted text wrapped in an immutable Text holder.
 */
package t3.utils;

/**
 * Turns a value into text.
 */
public interface Formatter {

    Text format(Object value);

    /** A formatted value. */
    final class Text {

        public final String text;

        public Text(String text) {
            this.text = text;
        }
    }
}
