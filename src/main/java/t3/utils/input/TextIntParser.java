package t3.utils.input;

import org.eclipse.swt.widgets.Text;

/**
 * Contains logic for verifying input fields when they are contigent on a range of Integer values.
 */
public class TextIntParser {

    /**
     * Returns an int type from a ui text field.
     * @param default_ - The default value in case of failure
     */
    public static int parseInt(Text text, int default_) {
        // Values beyond the int range, like "99999999999", cannot be parsed and yield the default
        // rather than a clamped bound.
        return parseIntInRange(text, default_, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Returns an int type from a ui text field. Sets an upper bound.
     * @param default_ - The default value in case of failure
     * @param upperBound - The maximum allowed value
     */
    public static int parseIntWithMax(Text text, int default_, int upperBound) {
        return parseIntInRange(text, default_, Integer.MIN_VALUE, upperBound);
    }

    /**
     * Returns an int type from a ui text field. Sets both bounds.
     * @param default_ - The default value in case of failure
     * @param lowerBound - The minimum allowed value
     * @param upperBound - The maximum allowed value
     */
    public static int parseIntInRange(Text text, int default_, int lowerBound, int upperBound) {

        int data = 0;
        String content = text.getText();

        try {
            data = Integer.parseInt(content);
            if(data > upperBound){
                data = upperBound;
            } else if (data < lowerBound) {
                data = lowerBound;
            }
        } catch (NumberFormatException e) {
            data = default_;
        }

        // Writing back replaces bad text in the field. For example, "abc" becomes the default, and
        // "250" with an upper bound of 100 becomes "100".
        text.setText(String.valueOf(data)); //normalize any bad input

        return data;

    }


}
