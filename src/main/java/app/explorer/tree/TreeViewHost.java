/*
 * Activates explorer nodes in a JFace tree. activate flips a node's expansion, and getConnector
 * reaches the connect command through the main window on every call.
 */
package app.explorer.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.AppWindow;
import eldanex.gui.ConnectCommand;

/**
 * A tree view that activates explorer nodes: a folder opens or closes in the tree, a connection
 * is opened through the main window's Connect command.
 */
public class TreeViewHost {

    protected Shell shell;
    protected TreeViewer viewer;

    /** Opens a closed folder node in the tree, or closes an open one. */
    public void activate(TreeNode node) {
        // Needs viewer to be set first; a second call leaves the node as it was.
        viewer.setExpandedState(node, !viewer.getExpandedState(node));
    }

    public ConnectCommand getConnector() {
        return AppWindow.getInstance().getCommands().getConnectCommand();
    }

    public Shell getShell() {
        return shell;
    }
}
