package t3.utils.json;

/**
 * A text that is not a valid JSON document.
 */
public class JsonParseException2 extends Exception {
    public JsonParseException2(String message, Throwable cause) {
        super(message, cause);
    }
}
