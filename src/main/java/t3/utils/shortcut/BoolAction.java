package t3.utils.shortcut;

/**
 * An action can either return true (meaning that it processed the key and the key
 * should not be handled by default controls), or false which means that the key should be forwarded
 * to standard controls.
 *
 * <p>For action handlers that cannot return a value from the action handler method, {@link ShortcutBinder}
 * offers a bind method with the usual SWT-like <code>Runnable</code> signature.
 */
@FunctionalInterface
public interface BoolAction {

    /** Executes the action. Must return true if the key combination is finally consumed. */
    boolean run();

}
