package t3.sharing.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.sharing.model.Ownership;

/**
 * Tells listeners which shared resources changed, each with the kind of change.
 */
public final class ResourceCacheManager {

    public static final ResourceCacheManager INSTANCE = new ResourceCacheManager();

    private final Set<CacheUpdateListener> listeners = new CopyOnWriteArraySet<>();

    private ResourceCacheManager() {
    }

    public void addCacheUpdatedListener(CacheUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeCacheUpdatedListener(CacheUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener the changed resources; the map is handed on keyed by resource. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void notifyChanged(Map<Ownership, ChangeType> changes) {
        listeners.forEach(listener -> listener.cacheUpdated((Map) changes));
    }
}
