/*
 * A checked exception that carries only a message, with no cause.
 */
package t3.utils;

/**
 * Nodes that depend on each other in a cycle, which no order can satisfy.
 */
public class OutputTab extends Exception {

    public OutputTab(String message) {
        super(message);
    }
}
