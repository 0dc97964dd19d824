/*
 * Shared helpers for subclasses that hold the AppWindow and bring the connection tree up to date:
 * finding a target's database node, creating or updating items conditionally, and refreshing a
 * folder or a database node in the tree viewer. Each helper does nothing when its node or folder
 * is absent.
 */
package eldanex.gui;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.folders.FunctionsFolder;

/**
 * Base of the actions that keep the connection tree in step with changes made elsewhere.
 */
abstract class ViewBase {

	final AppWindow appWindow;

	ViewBase(AppWindow appWindow) {
		this.appWindow = appWindow;
	}

	/** The database node of the target in the tree, or null when it is not shown. */
	ConnectionNode connectionNodeOf(ConnectionTreeMenuBuilder connectionTree, ViewTarget ref) {
		return connectionTree.findConnectionNode(ref.getConnection(), ref.database());
	}

	/** Runs create unless the folder already holds an item of that name. */
	void createIfAbsent(FunctionsFolder folder, String name, Runnable create) {
		// A null folder means nothing is shown, so nothing is created.
		if (folder != null && folder.getShard(name) == null) {
			create.run();
		}
	}

	/** Updates the item when there is one, else runs create. */
	<T> void updateOrCreate(T item, Consumer<T> update, Runnable create) {
		if (item != null) {
			update.accept(item);
		} else {
			create.run();
		}
	}

	/**
	 * Shows the folder without the named items, which are gone from the server: the folder reads
	 * its items again.
	 */
	void deleteFrom(ConnectionTreeMenuBuilder connectionTree, FunctionsFolder folder, List<?> names) {
		// Only the folder as a whole is refreshed; the names decide just whether a refresh is
		// needed, so an empty list leaves the tree untouched.
		if (folder != null && !names.isEmpty()) {
			connectionTree.getTreeViewer().refresh(folder);
		}
	}

	/** Reads the target database's children (users, roles, functions...) again. */
	void refreshDatabase(ViewTarget ref) {
		ConnectionTreeMenuBuilder connectionTree = appWindow.getNavigator().getConnectionTree();
		// A null node means the database is not in the tree, so there is nothing to refresh.
		ConnectionNode node = connectionNodeOf(connectionTree, ref);
		if (node != null) {
			connectionTree.getTreeViewer().refresh(node);
		}
	}
}
