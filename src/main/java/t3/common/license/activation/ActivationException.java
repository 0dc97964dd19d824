/*
 * A checked exception that carries only a message; AccountClient.submit raises it when the server
 * answers with anything other than 200.
 */
package t3.common.license.activation;

/**
 * The licence server refused an activation; the message says why, for the user.
 */
public class ActivationException extends Exception {

    public ActivationException(String message) {
        super(message);
    }
}
