/*
 * The constructor builds the whole navigator: an SWT tree, a sortable JFace viewer fed from the
 * connection manager, and listeners that route the context menu, opening and disposal to the
 * part's methods. Opening runs from openSelectedItem2 to openItem, which subclasses may override.
 * The menu's contents are left to subclasses through fillMenu. The tree, connectionTree and
 * control fields all hold the same widget.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import eldanex.gui.SortableTreeViewer;
import t3.utils.connman.ConnectionManager;
import t3.utils.swt.DisplayUtils;
import t3.utils.ui.NavigationHandler;

/**
 * The tree of open connections, as a part of a window: the tree widget and its viewer, showing
 * the {@link ConnectionManager}'s connections through {@link TreeContentProvider}. A double-click
 * or Enter opens the selected node ({@link #openItem(Object)}), and the context menu is filled by
 * {@link #fillMenu(Menu)} each time it opens. Its state is saved with the session.
 */
public abstract class NavigatorPart implements NavigationHandler {

    private final Composite parent;
    protected final Tree tree;
    /** The same tree, under the name the connection tree's code uses. */
    protected final Tree connectionTree;
    /** The part's top control: the tree. */
    protected final Control control;
    protected final TreeViewer viewer;

    protected NavigatorPart(Composite parent) {
        this.parent = parent;
        tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        connectionTree = tree;
        control = tree;
        viewer = new SortableTreeViewer(tree);
        // Hash lookup maps elements to tree items through equals and hashCode, so two ServerNode
        // objects with the same connection key count as one element.
        viewer.setUseHashlookup(true);
        viewer.setContentProvider(new TreeContentProvider());
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new NodeLabelProvider()));
        // The input is the connection manager singleton, which the content provider receives as
        // the root.
        viewer.setInput(ConnectionManager.getInstance());

        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        // The menu is refilled every time it is shown, so its items always match the selection at
        // that moment.
        menu.addMenuListener(MenuListener.menuShownAdapter(e -> fillMenu(menu)));
        tree.addListener(SWT.DefaultSelection, e -> openSelectedItem2());
        tree.addDisposeListener(e -> widgetDisposed());
    }

    /**
     * Starts keeping the state of a view built anew; a restored view is kept already.
     */
    public void initializeView() {
        register();
    }

    public Composite getParent() {
        return parent;
    }

    public Tree getTree() {
        return tree;
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    public TreeViewer getTreeViewer() {
        return viewer;
    }

    /**
     * Runs the task on the display thread after the events waiting now, unless the tree is gone by
     * then.
     */
    public void runLater(Runnable task) {
        DisplayUtils.asyncExec(tree, task);
    }

    /**
     * Opens the first selected node.
     */
    public void openSelectedItem2() {
        TreeItem[] selection = tree.getSelection();
        // With SWT.MULTI several items may be selected, but only the first one opens. An item
        // without data is skipped.
        if (selection.length > 0 && selection[0].getData() != null) {
            openItem(selection[0].getData());
        }
    }

    /**
     * Opens a node: here, expands or collapses it.
     */
    protected void openItem(Object o) {
        // Toggles the node: an expanded node collapses and a collapsed one expands, which makes
        // the viewer ask for its children.
        viewer.setExpandedState(o, !viewer.getExpandedState(o));
    }

    /**
     * Fills the tree's context menu for the current selection, each time the menu opens.
     */
    protected abstract void fillMenu(Menu menu);
}
