package t3.sharing.folders;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.sharing.model.SharedFolder;

/**
 * The shared folders known to this session, by id, as the Team Sharing client reads them.
 */
public final class SharedFolderManager {

    public static final SharedFolderManager INSTANCE = new SharedFolderManager();

    private final Map<UUID, SharedFolder> folders = new ConcurrentHashMap<>();

    private SharedFolderManager() {
    }

    /** The shared folder with this id, or null when the id is null or no such folder is known. */
    public SharedFolder getSharedFolder(UUID id) {
        return id == null ? null : folders.get(id);
    }
}
