/*
 * Accepts empty text or a parsed integer lying strictly between the two bounds; as the
 * text-verifying subclass, it decides whether each edit may be applied.
 */
package t3.utils.input;

public class IntRangeVerifier extends AbstractTextVerifier {

    final Integer lowerBound;
    final Integer upperBound;

    public IntRangeVerifier(Integer lowerBound, Integer upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public boolean isValid(String text) {
        if (text.isEmpty()) {
            return true;
        }
        try {
            int number = Integer.parseInt(text);
            // Both bounds are exclusive: with bounds 0 and 10, "5" passes, while "0" and "10" are
            // rejected.
            return number >= 0 && number > lowerBound && number < upperBound;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
