/*
 * Builds a panel holding a tree whose parts all come from subclass factory methods: the column
 * layout, the tree, the viewer, the two label providers and the connection column's editing
 * support. The constructor builds the controls at once, while a subclass's own fields are still
 * unset, so those factory methods must not rely on them. The viewer's input is set only in a later
 * UI event. The name and connection columns share the width 60 to 40.
 */
package t3.utils.widgets;

import java.util.List;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.explorer.tree.TreeContentBase;
import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import t3.utils.swt.GridDataBuilder;

/**
 * A panel with a tree of resources of one kind in two columns, the name and the connection
 * column, which its subclass makes. The tree shows the content provider's items once the panel is
 * built.
 */
public abstract class TreePanel extends Composite {

    protected final TreeContentBase contentProvider;
    protected final ConnectionType kind;
    protected Tree tree;
    protected TreeViewer treeViewer;

    protected TreePanel(Composite parent, TreeContentBase contentProvider, ConnectionType kind) {
        super(parent, SWT.NONE);
        this.contentProvider = contentProvider;
        this.kind = kind;
        setLayout(new GridLayout());
        createControl();
        // The subclass's fields are set only after this constructor, so the items are shown later,
        // and then the layout a subclass deferred is done.
        getDisplay().asyncExec(() -> {
            // The panel may be disposed before the queued call runs, so the viewer is used only
            // while its control is alive.
            if (!treeViewer.getControl().isDisposed()) {
                treeViewer.setInput(contentProvider.getItems());
                if (getLayoutDeferred()) {
                    // Releases one level of layout deferral, letting the postponed layout run now
                    // that the items are in.
                    setLayoutDeferred(false);
                }
            }
        });
    }

    protected Composite createControl() {
        Composite area = new Composite(this, SWT.NONE);
        // The area grabs space in both directions so the tree fills the panel's grid cell.
        area.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        TreeColumnLayout columnLayout = createColumnLayout();
        area.setLayout(columnLayout);
        tree = createTree(area);
        // Headers must be visible to show the column titles. Columns appear in the order they are
        // created, so the name column comes first.
        tree.setHeaderVisible(true);
        treeViewer = createViewer(tree);
        treeViewer.setContentProvider(contentProvider);
        createNameColumn(treeViewer, columnLayout);
        createConnectionColumn(treeViewer, columnLayout);
        return area;
    }

    protected abstract TreeColumnLayout createColumnLayout();

    protected abstract TreeViewer createViewer(Tree tree);

    protected abstract Tree createTree(Composite parent);

    protected abstract TreeColumnFactory createTreeColumnBuilder();

    protected abstract TreeAdapter createContentAdapter(TreeViewer treeViewer);

    protected abstract boolean isChecked(Object treeItem);

    protected abstract void checkNode(TreeNode item);

    protected TreeViewerColumn createNameColumn(TreeViewer treeViewer, TreeColumnLayout columnLayout) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
        column.setLabelProvider(createTreeColumnBuilder().createNameLabels());
        // These are weights, not pixels: with 500 pixels of width the name column gets 300 and the
        // connection column 200.
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(60));
        return column;
    }

    protected TreeViewerColumn createConnectionColumn(TreeViewer treeViewer, TreeColumnLayout columnLayout) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
        column.setLabelProvider(createTreeColumnBuilder().createConnectionLabels());
        column.setEditingSupport(createContentAdapter(treeViewer));
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(40));
        return column;
    }

    /** The tree's top items. */
    public List<?> getItems() {
        return contentProvider.getItems();
    }
}
