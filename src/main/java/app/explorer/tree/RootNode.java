/*
 * The folder fields are set only inside refresh, so nodeFor, getKindNode and getTopNodes give null
 * or empty results until refresh has run. Each refresh replaces the folder instances, and whoever
 * holds the nodes lock sees either the old list or the new one. With a type set, only the matching
 * field is ever assigned, and the other three stay null.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.List;

import app.sharing.model.ConnectionType;
import t3.utils.FeatureFlags;
import t3.workspace.WorkspaceRoot;

/**
 * Top node of the explorer tree. Builds the folder for the given connection
 * type, or all folders when no type is set.
 */
public abstract class RootNode extends NodeContainer {
    private ConnectionsFolder mongoNode;
    private SqlConnectionsFolder sqlNode;
    private TaskFolderNode taskNode;
    private QueryFolderNode bookmarkNode;

    private final ConnectionType kind;

    public RootNode(String title, ConnectionType kind) {
        super(title);
        this.kind = kind;
    }

    @Override
    public void refresh() {
        if (kind == null) {
            // Clearing and refilling happen under one lock, so another holder of the lock never
            // sees a half-built list.
            synchronized (nodes) {
                nodes.clear();
                nodes.add(mongoNode = new ConnectionsFolder(this));
                nodes.add(sqlNode = new SqlConnectionsFolder(this));
                // Workspace roots get only the two connection folders, so their task and query
                // fields stay null.
                if (!(this instanceof WorkspaceRoot)) {
                    if (FeatureFlags.SHAREABLE_TASKS.isEnabled()) {
                        nodes.add(taskNode = new TaskFolderNode(this));
                    }
                    nodes.add(bookmarkNode = new QueryFolderNode(this));
                }
                nodes.forEach(TreeNode::refresh);
            }
        } else {
            synchronized (nodes) {
                nodes.clear();
                // There is no default branch: a type outside these four leaves the root with no
                // folders.
                switch (kind) {
                    case MONGODB_CONNECTION:
                        nodes.add(mongoNode = new ConnectionsFolder(this));
                        break;
                    case SQL_CONNECTION:
                        nodes.add(sqlNode = new SqlConnectionsFolder(this));
                        break;
                    case BOOKMARK:
                        nodes.add(bookmarkNode = new QueryFolderNode(this));
                        break;
                    case TASK:
                        nodes.add(taskNode = new TaskFolderNode(this));
                        break;
                }
                // Each folder is refreshed only after it has been added, so its content loads as
                // part of this refresh.
                nodes.forEach(TreeNode::refresh);
            }
        }
    }


    @Override
    public boolean hasChildren() {
        // Without a type, both connection folders are always added, so children are always
        // reported. With a type, the answer is false when that folder is missing or empty.
        if (this.kind == null) {
            return true;
        } else {
            ContainerNode children = nodeFor(kind);
            return children != null && children.hasChildren();
        }
    }


    public ConnectionsFolder getMongoNode() {
        return mongoNode;
    }


    public SqlConnectionsFolder getSqlNode() {
        return sqlNode;
    }


    public TaskFolderNode getTaskNode() {
        return taskNode;
    }


    public QueryFolderNode getBookmarkNode() {
        return bookmarkNode;
    }

    public ContainerNode getKindNode() {
        return nodeFor(kind);
    }

    /**
     * Returns null for a null type, for an unmatched type, or for a folder that has not been
     * built.
     */
    public ContainerNode nodeFor(ConnectionType kind) {
        if (kind == null) {
            return null;
        }

        switch (kind) {
            case MONGODB_CONNECTION:
                return getMongoNode();
            case SQL_CONNECTION:
                return getSqlNode();
            case BOOKMARK:
                return getBookmarkNode();
            case TASK:
                return getTaskNode();
        }

        return null;
    }

    /** The nodes shown right under the root: the children of its kind's folder. */
    public Collection<TreeNode> getTopNodes() {
        ContainerNode kindNode = getKindNode();
        // The children of the type's folder are cast to TreeNode elements. For example, type
        // BOOKMARK gives the query folder's children, and a missing folder gives an empty list.
        return kindNode == null ? List.of() : (Collection<TreeNode>) kindNode.getChildren();
    }
}
