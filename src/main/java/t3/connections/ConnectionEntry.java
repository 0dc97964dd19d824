/*
 * Lets the explorer show a connection's size and whether it is pinned.
 */
package t3.connections;

/**
 * An explorer entry that stands for a connection with a size to show beside its name.
 */
public interface ConnectionEntry {

    String getSize();

    boolean isPinned();
}
