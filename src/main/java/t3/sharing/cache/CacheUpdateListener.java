package t3.sharing.cache;

import java.util.Map;

import app.sharing.model.SharedFolder;

/**
 * Told which cached shared folders (or, from {@link ResourceCacheManager}, which resources) changed.
 */
public interface CacheUpdateListener {

    void cacheUpdated(Map<SharedFolder, ChangeType> changes);
}
