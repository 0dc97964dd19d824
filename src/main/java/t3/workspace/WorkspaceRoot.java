/*
 * An explorer root node tied to a folder path. getStore returns a connection store only for the
 * folder key that ConnectionRegistry itself uses. That store lives under the folder's ".eldanex"
 * sub-folder, and every other key gets null.
 */
package t3.workspace;

import java.nio.file.Path;
import java.nio.file.Paths;

import app.explorer.tree.RootNode;
import app.sharing.model.ConnectionType;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.ResourceStore;

/**
 * A root of the explorer kept in a folder of its own (such as a Git repository): its connections
 * are those saved in the folder's ".eldanex" sub-folder.
 */
public abstract class WorkspaceRoot extends RootNode {

    private final String path;

    protected WorkspaceRoot(String title, ConnectionType kind, String path) {
        super(title, kind);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The folder's store of connections for the key; null for a kind the folder keeps none of. */
    public ResourceStore getStore(String folderKey) {
        // For example, path "/work/repo" and key K give "/work/repo/.eldanex/K". The path is built
        // before the key is checked.
        Path file = Paths.get(path, ".eldanex", folderKey);
        // Only the registry's own folder key yields a store.
        return ConnectionRegistry.getFolderKey().equals(folderKey) ? ConnectionRegistry.at(file) : null;
    }
}
