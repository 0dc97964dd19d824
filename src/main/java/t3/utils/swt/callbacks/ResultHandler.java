/*
 * Has one callback method, so a lambda can stand for a handler.
 */
package t3.utils.swt.callbacks;

/**
 * Receives what a request opened or produced (for a drill-down query: the collection tab).
 */
@FunctionalInterface
public interface ResultHandler {
    void onResult(Object result);
}
