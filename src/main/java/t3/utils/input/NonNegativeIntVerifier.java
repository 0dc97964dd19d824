package t3.utils.input;

/**
 * A verifier which only allows empty input or non-negative integers.
 *
 */
public class NonNegativeIntVerifier extends AbstractTextVerifier {

    @Override
    public boolean isValid(String text) {
        if (text.isEmpty()) {
            return true;
        }
        try {
            int number = Integer.parseInt(text);
            // Zero is allowed. Empty input passes above, so the field can be cleared.
            return (number >= 0);
        } catch (NumberFormatException e) {
            return false;
        }

    }

}
