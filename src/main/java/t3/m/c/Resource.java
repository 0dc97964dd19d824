/*
 * An abstract handle used in drag and drop, pairing an id with the stored item it represents.
 */
package t3.m.c;

import java.util.UUID;

/**
 * A stored item as the explorer's drag and drop moves it: its id and the item it stands for.
 */
public abstract class Resource {

    public abstract UUID getId();

    /** The stored item itself (a connection, a task, ...). */
    public abstract Object getTreeItem();
}
