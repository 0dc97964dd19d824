/*
 * Callback for a finished start or shutdown; true means the requested state was reached.
 */
package t3.utils.typescript;

public interface StartupListener {
    void startupFinished(boolean success);
}
