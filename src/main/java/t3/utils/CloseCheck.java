package t3.utils;

/**
 * A tab's content that may refuse to be closed.
 */
public interface CloseCheck {

    /** Whether the tab may close now. */
    boolean canClose();
}
