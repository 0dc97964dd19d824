package t3.sharing.repository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.explorer.tree.RootNode;
import app.explorer.tree.TeamFolderNode;
import app.sharing.model.ConnectionType;
import app.sharing.model.Ownership;
import t3.sharing.explorer.ShareItem;
import t3.sharing.explorer.SymbolDisplayPart;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.ResourceStore;
import t3.utils.connman.SqlConnectionRegistry;
import t3.workspace.WorkspaceRoot;

/**
 * Where the explorer reads stored resources: the local stores, a Git folder's stores, or a
 * shared folder of the Team Sharing service. Resources listed are kept by id for nodes that look
 * them up by key.
 */
public final class ResourceRepository {

    public static final ResourceRepository INSTANCE = new ResourceRepository();

    private final Map<String, SymbolDisplayPart> byKey = new ConcurrentHashMap<>();

    private ResourceRepository() {
    }

    /** The resource with this key (its id), or null when it is gone. */
    public SymbolDisplayPart getResource(String key) {
        return key == null ? null : byKey.get(key);
    }

    /** A resource's content is read with the resource, so the resource is answered as it is. */
    public SymbolDisplayPart ensureResourceContentIsCached(SymbolDisplayPart resource) {
        return resource;
    }

    /**
     * The resources a root keeps under a folder key: a shared folder's items of that kind from the
     * service, a Git folder's stores, or the local stores.
     */
    public List<SymbolDisplayPart> list(String folderKey, RootNode root) {
        boolean sql = SqlConnectionRegistry.getFolderKey().equals(folderKey);
        List<SymbolDisplayPart> parts = new ArrayList<>();
        if (root instanceof TeamFolderNode team) {
            ConnectionType type = sql ? ConnectionType.SQL_CONNECTION : ConnectionType.MONGODB_CONNECTION;
            try {
                ShareItem.INSTANCE.getFolderItems(team.getSharing().getId()).stream()
                        .filter(item -> item.getConnectionType() == type).forEach(parts::add);
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Could not read the shared folder {}", team.getName());
            }
        } else {
            ResourceStore store = root instanceof WorkspaceRoot workspace ? workspace.getStore(folderKey)
                    : sql ? SqlConnectionRegistry.getInstance() : ConnectionRegistry.getInstance();
            if (store != null) {
                store.getItems().forEach(item -> parts.add(new Ownership(item)));
            }
        }
        parts.forEach(part -> byKey.put(part.getDetails().getId(), part));
        return parts;
    }
}
