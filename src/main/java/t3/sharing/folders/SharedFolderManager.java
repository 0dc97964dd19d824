package t3.sharing.folders;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.sharing.model.SharedFolder;
import t3.sharing.cache.CacheUpdateListener;
import t3.sharing.cache.ChangeType;

/**
 * The shared folders known to this session, by id, as the Team Sharing client reads them; tells
 * listeners which folders came, changed or went.
 */
public final class SharedFolderManager {

    public static final SharedFolderManager INSTANCE = new SharedFolderManager();

    private final Map<UUID, SharedFolder> folders = new ConcurrentHashMap<>();
    private final Set<CacheUpdateListener> listeners = new CopyOnWriteArraySet<>();

    private SharedFolderManager() {
    }

    /** The shared folder with this id, or null when the id is null or no such folder is known. */
    public SharedFolder getSharedFolder(UUID id) {
        return id == null ? null : folders.get(id);
    }

    /** The shared folder with this id as text, or null when no such folder is known. */
    public SharedFolder getSharedFolder(String id) {
        return folders.values().stream().filter(f -> f.getResourceId().equals(id)).findFirst().orElse(null);
    }

    public Collection<SharedFolder> getSharedFolders() {
        return folders.values();
    }

    public void addCacheUpdatedListener(CacheUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeCacheUpdatedListener(CacheUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes the folders the service listed as the known ones and tells the listeners the folders
     * that are new or differ (CHANGED) and those no longer listed (REMOVED).
     */
    public void update(Collection<SharedFolder> listed) {
        Map<SharedFolder, ChangeType> changes = new HashMap<>();
        Set<UUID> seen = new HashSet<>();
        for (SharedFolder folder : listed) {
            seen.add(folder.getId());
            SharedFolder old = folders.put(folder.getId(), folder);
            if (old == null || !old.getName().equals(folder.getName()) || old.getRole() != folder.getRole()
                    || !old.getMemberIds().equals(folder.getMemberIds())) {
                changes.put(folder, ChangeType.CHANGED);
            }
        }
        folders.values().removeIf(folder -> !seen.contains(folder.getId()) && changes.put(folder, ChangeType.REMOVED) == null);
        if (!changes.isEmpty()) {
            listeners.forEach(listener -> listener.cacheUpdated(changes));
        }
    }
}
