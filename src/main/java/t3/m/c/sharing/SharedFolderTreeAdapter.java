/*
 * Makes the copy-option column of the shared-folder tree editable through a read-only combo box.
 * options gives the choices for a node. The editor's labels, getValue's index and setValue's index
 * all use that same array, so combo index i always means options(element)[i].
 */
package t3.m.c.sharing;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;

import app.explorer.tree.ConnectionItem;
import app.explorer.tree.TreeNode;
import t3.sharing.dialogs.credentials.CopyOption;
import t3.utils.FeatureFlags;
import t3.utils.widgets.TreeAdapter;

/**
 * Edits the copy option of a shareable connection or folder in the shared-folder tree; a folder's
 * choice passes to everything below it.
 */
class SharedFolderTreeAdapter extends TreeAdapter {

    private final SharedFolderTree tree;
    private final TreeViewer viewer;

    SharedFolderTreeAdapter(SharedFolderTree tree, TreeViewer viewer) {
        super(viewer);
        this.tree = tree;
        this.viewer = viewer;
    }

    private CopyOption[] options(Object element) {
        boolean folder = ((TreeNode) element).isFolder();
        // Folders get the if-applicable username variant. The password option is offered only
        // while the feature flag is on.
        CopyOption username = folder ? CopyOption.COPY_USERNAME_IF_APPLICABLE : CopyOption.COPY_USERNAME;
        return FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()
                ? new CopyOption[] {CopyOption.DO_NOT_COPY, username, CopyOption.COPY_USERNAME_AND_PASSWORD}
                : new CopyOption[] {CopyOption.DO_NOT_COPY, username};
    }

    @Override
    protected boolean canEdit(Object element) {
        return (element instanceof ConnectionItem || ((TreeNode) element).isFolder()) && tree.isSelectable(element);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new ComboBoxCellEditor(viewer.getTree(),
                Arrays.stream(options(element)).map(CopyOption::getConnectionDisplayString).toArray(String[]::new), SWT.READ_ONLY);
    }

    @Override
    protected Object getValue(Object element) {
        // A current option missing from the list gives index -1, which is shown as 0, DO_NOT_COPY;
        // an example is the password option after the flag has been turned off.
        return Math.max(0, Arrays.asList(options(element)).indexOf(tree.getCopyOption((TreeNode) element)));
    }

    @Override
    protected void setValue(Object element, Object value) {
        tree.applyCopyOption((TreeNode) element, options(element)[(Integer) value], true);
        // Refreshing from the element also updates the labels of the nodes below it.
        viewer.refresh(element);
    }
}
