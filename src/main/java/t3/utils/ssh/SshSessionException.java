/*
 * A checked exception that keeps the underlying failure as its cause, for callers to report.
 */
package t3.utils.ssh;

/**
 * An SSH session could not be opened: the SSH host could not be reached or refused the sign-in.
 */
public class SshSessionException extends Exception {

    public SshSessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
