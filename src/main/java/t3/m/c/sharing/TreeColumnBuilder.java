/*
 * Supplies the two label providers of the shared-folder tree. The name column shows the icon and
 * name, in grey for nodes the tree marks as not selectable. The copy-option column shows text
 * under the same condition under which SharedFolderTreeAdapter allows editing: selectable
 * connection items or folders, and never when the tree's kind is TASK.
 */
package t3.m.c.sharing;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.explorer.tree.ConnectionItem;
import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import t3.utils.gui.icons.IconLoader;
import t3.utils.widgets.TreeColumnFactory;

/**
 * The shared-folder tree's labels: a node's icon and name, grey when it can't be shared, and the
 * copy option of a connection or a folder of them.
 */
class TreeColumnBuilder extends TreeColumnFactory {

    private final SharedFolderTree tree;
    private final ConnectionType kind;

    TreeColumnBuilder(SharedFolderTree tree, ConnectionType kind) {
        this.tree = tree;
        this.kind = kind;
    }

    @Override
    public CellLabelProvider createNameLabels() {
        return new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TreeNode) element).getName();
            }

            @Override
            public Image getImage(Object element) {
                return IconLoader.get(((TreeNode) element).getIcon());
            }

            @Override
            public Color getForeground(Object element) {
                // Returning null keeps the default colour for selectable nodes.
                return tree.isSelectable(element) ? null : tree.getDisplay().getSystemColor(SWT.COLOR_GRAY);
            }
        };
    }

    @Override
    public CellLabelProvider createConnectionLabels() {
        // Every other node gets an empty cell rather than an option.
        return ColumnLabelProvider.createTextProvider(element -> kind != ConnectionType.TASK
                && (element instanceof ConnectionItem || ((TreeNode) element).isFolder()) && tree.isSelectable(element)
                        ? tree.getCopyOption((TreeNode) element).getConnectionDisplayString()
                        : "");
    }
}
