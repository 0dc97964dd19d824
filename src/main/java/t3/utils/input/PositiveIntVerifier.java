package t3.utils.input;

/**
 * A verifier which only allows empty input or positive integers.
 *
 */
public class PositiveIntVerifier extends AbstractTextVerifier {

    @Override
    public boolean isValid(String text) {
        if (text.isEmpty()) {
            return true;
        }
        try {
            int number = Integer.parseInt(text);
            // Zero is rejected here. Empty input still passes, so the field can be cleared.
            return (number > 0);
        } catch (NumberFormatException e) {
            return false;
        }

    }

}
