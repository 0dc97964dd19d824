package t3.utils.swt.support;

/**
 * A request a share dialog is opened for; the dialog's response handler decides on its answer.
 */
public interface ShareRequest {
}
