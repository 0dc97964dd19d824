/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package t3.eldanex.gui.intellishell;

/**
 * Thrown when an IntelliShell is asked to connect while its connection is not open, or after its
 * panel was closed.
 */
public class ShellNotConnectedException extends RuntimeException {

    public ShellNotConnectedException(String message) {
        super(message);
    }
}
