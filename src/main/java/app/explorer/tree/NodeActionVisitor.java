/*
 * Visitor that decides what activating a tree node does. Folder-like nodes go to the host view's
 * activate method, while leaves start an action: opening a connection, sharing a query item,
 * showing a saved query dialog, loading more invitations or showing share details. Several actions
 * first pass a feature check against the shell and stop if it fails. Work that finishes on a
 * future is sent back to the UI thread through DisplayUtils before it touches widgets.
 */
package app.explorer.tree;

import eldanex.gui.AppWindow;
import t3.eldanex.gui.dialogs.QueryDialog;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.analytics.UsageTracker;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionOpenSource;
import t3.utils.swt.DisplayUtils;
import t3.utils.usage.events.queries.QueryOpenSource;
import t3.utils.usage.events.queries.QueryOutcome;

class NodeActionVisitor implements NodeVisitor {

	
	final TreeViewHost treeView;

	NodeActionVisitor(TreeViewHost treeView) {
		this.treeView = treeView;
	}

	@Override
	public void visit(LocalRootNode localNode) {
		treeView.activate(localNode);
	}

	@Override
	public void visit(TeamFolderNode teamFolder) {
		treeView.activate(teamFolder);	
	}

	@Override
	public void visit(ConnectionsFolder connections) {
		treeView.activate(connections);
	}

	@Override
	public void visit(SqlConnectionsFolder sqlConnections) {
		treeView.activate(sqlConnections);		
	}
	
	@Override
	public void visit(TaskFolderNode taskFolder) {
		treeView.activate(taskFolder);
	}
	
	@Override
	public void visit(QueryFolderNode queryFolder) {
		treeView.activate(queryFolder);
	}
	
	@Override
	public void visit(ShortcutNode shortcut) {
		if (shortcut.isFolder()) {
			treeView.activate(shortcut);
		} else {
			// Content loads off the UI thread; a null result means the resource or its content
			// could not be found, so nothing opens and nothing is logged.
			shortcut.fetchContent().thenAccept(connection -> {
				if (connection == null) {
					return;
				}
				
				UsageTracker.INSTANCE.logOpenedConnectionFromMyConnectionResources();
				
				// Opening the connection touches widgets, so it is posted back to the display
				// thread.
				DisplayUtils.runAsync(() -> treeView.getConnector()
						.openConnection((ConnectionInfo) connection, true, ConnectionOpenSource.MY_RESOURCES));
			});
		}
	}
	
	@Override
	public void visit(SqlConnectionItem resource) {
		if (resource.isFolder()) {
			treeView.activate(resource);
		}
	}

	@Override
	public void visit(QueryItemNode resource) {
		if (resource.isFolder()) {
			treeView.activate(resource);
		}
		else {
			if (!AppInfo.checkFeature(treeView.getShell(), Feature.TASKS)) {
				return;
			}
			if (resource.getItem().isSharable()) {
				resource.getItem().share(AppWindow.getInstance().getTaskManager());
			}
		}	
	}

	@Override
	public void visitFolder(FolderNode folderNode) {	
		if (folderNode.isFolder()) {
			treeView.activate(folderNode);
		} else {
			//feature-check
			if (!AppInfo.checkFeature(AppWindow.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
				return;
			}

			// The dialog is created inside runInShell because the future may complete on a
			// background thread; a null query shows no dialog and logs nothing.
			folderNode.loadFolder().thenAccept(query -> {
				DisplayUtils.runInShell(treeView.shell, () -> {
					if (query == null) {
						return;
					}
					int buttonPressed = new QueryDialog(AppWindow.getShell(), query).open();
					// The index of the pressed button is mapped to an outcome by ordinal for the
					// usage log.
					UsageTracker.INSTANCE.logBookmarkApplied(QueryOutcome.fromOrdinal(buttonPressed), QueryOpenSource.MY_QUERIES_DOUBLE_CLICK);
				});
			});
		}
	}

	@Override
	public void visit(EllipsisNode ellipsisNode) {
		if (!AppInfo.checkFeature(treeView.getShell(), Feature.TEAM_SHARING)) {
			return;
		}
		ellipsisNode.loadMore();
		// Refresh the viewer so that the enlarged page is shown.
		treeView.viewer.refresh();
	}

	@Override
	public void visit(ContextItem category) {
		treeView.activate(category);
	}

	@Override
	public void visit(ShareInvitesNode shareInvites) {
		treeView.activate(shareInvites);
	}

	@Override
	public void visit(InvitationNode invitationNode) {
		if (!AppInfo.checkFeature(treeView.getShell(), Feature.TEAM_SHARING)) {
			return;
		}
		invitationNode.showDetails();
	}
	
	@Override
	public void visitResource(ResourceNode resource) {
		if (!AppInfo.checkFeature(treeView.getShell(), Feature.TEAM_SHARING)) {
			return;
		}
		resource.showQuickShareDetails();		
	}

	
}
