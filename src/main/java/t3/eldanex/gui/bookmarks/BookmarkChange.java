/*
 * Each constant holds its own listener list, so a view registers only for the kinds of change it
 * shows. fire runs those listeners in order on the calling thread.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The changes to saved queries; views listen to the ones they show.
 */
public enum BookmarkChange {
    ADDED,
    MODIFIED,
    REMOVED,
    MOVED,
    RENAMED;

    /**
     * Copy-on-write lets a listener add or remove listeners during fire without failing. The
     * running fire keeps its snapshot. Adding the same listener twice makes it run twice.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that this change happened. */
    public void fire() {
        listeners.forEach(Runnable::run);
    }
}
