/*
 * Keeps a set of listeners and hands each the list of changed resources on notify.
 */
package t3.sharing;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import app.sharing.model.Ownership;

/**
 * Tells listeners when the sharing state of stored resources changed.
 */
public final class OwnershipCache {

    public static final OwnershipCache INSTANCE = new OwnershipCache();

    /**
     * A copy-on-write set, so listeners may add or remove themselves while a notification runs,
     * and adding the same listener twice has no effect.
     */
    private final Set<Consumer<List<Ownership>>> listeners = new CopyOnWriteArraySet<>();

    private OwnershipCache() {
    }

    public void addCacheUpdatedListener(Consumer<List<Ownership>> listener) {
        listeners.add(listener);
    }

    public void removeCacheUpdatedListener(Consumer<List<Ownership>> listener) {
        listeners.remove(listener);
    }

    /** Tells every listener the resources whose sharing state changed. */
    public void notifyUpdated(List<Ownership> changed) {
        // Every listener gets the same list; an exception from one stops the ones after it and
        // reaches the caller.
        listeners.forEach(listener -> listener.accept(changed));
    }
}
