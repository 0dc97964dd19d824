/*
 * An explorer root for a Git repository folder whose shown name carries the branch and sync status
 * held in its two fields. Both fields start null and are filled only through the setters; while
 * the branch is null, getName gives the plain folder name.
 */
package t3.git;

import app.explorer.tree.Visitable;
import app.explorer.tree.NodeVisitor;
import app.sharing.model.ConnectionType;
import t3.utils.gui.icons.ButtonKind;
import t3.workspace.WorkspaceRoot;

/**
 * A Git repository folder shown as a root of the explorer, with its branch and sync status.
 */
public class GitRepoNode extends WorkspaceRoot implements Visitable {

    private String branch;
    private String syncStatus;

    public GitRepoNode(ConnectionType kind, String path, String name) {
        super(name, kind, path);
        refresh();
    }

    @Override
    public String getName() {
        // For example, name "shop", branch "main" and status "ahead 1" show as "shop [main, ahead
        // 1]".
        return branch == null ? super.getName() : super.getName() + " [" + branch + ", " + syncStatus + "]";
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.LocalFolder;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
