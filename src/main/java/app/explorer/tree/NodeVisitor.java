/*
 * Visitor for explorer tree nodes, reached through each node's accept method. Every method has an
 * empty default, so an implementation overrides only the node types it handles. FolderNode
 * dispatches to visitFolder rather than visitResource, so overriding visitResource alone does not
 * reach folders.
 */
package app.explorer.tree;

import t3.workspace.WorkspaceRoot;

public interface NodeVisitor {

    default void visit(LocalRootNode localRootNode) {
    }

    default void visit(TeamFolderNode teamFolderNode) {
    }

    default void visit(ConnectionsFolder connectionsFolder) {
    }

    default void visit(SqlConnectionsFolder sqlConnectionsFolder) {
    }

    default void visit(TaskFolderNode taskNode) {
    }

    default void visit(QueryFolderNode bookmarkNode) {
    }

    default void visit(ShortcutNode shortcutNode) {
    }

    default void visit(SqlConnectionItem sqlConnectionItem) {
    }

    default void visit(QueryItemNode queryItemNode) {
    }

    default void visitFolder(FolderNode folderNode) {
    }

    default void visit(InvitationNode fileNode) {
    }

    default void visit(QuickShareRequestsNode quickShareRequestsNode) {
    }

    default void visit(ShareInvitesNode shareInvitesNode) {
    }

    default void visitResource(ResourceNode resourceNode) {
    }

    default void visit(EllipsisNode ellipsisNode) {
    }

    default void visit(WorkspaceRoot workspaceRoot) {
    }

    default void visit(ContextItem contextItem) {
    }

}
