/*
 * A checked exception that carries the message and the cause of a failed JSON parse.
 */
package t3.utils.json;

/**
 * A text that should be a JSON document is not one.
 */
public class JsonParseException2 extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonParseException2(String message, Throwable cause) {
        super(message, cause);
    }
}
