/*
 * Self-contained tree widget over the connection manager that fills its grid cell and passes every
 * selection change to the caller's consumer. Content and labels come from the shared tree
 * providers, and refreshTree makes the viewer query them again.
 */
package eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.tree.NodeLabelProvider;
import t3.utils.tree.TreeContentProvider;

/**
 * A connection tree of its own, to pick items in (as the export wizard picks the collection to
 * query): the open servers with their databases and collections, read as they are expanded.
 */
public class ConnectionTree extends Composite {

    private final TreeViewer viewer;

    /**
     * @param multi whether several items can be selected
     * @param rows the number of rows the tree asks room for
     * @param onSelect told the selection at each change
     * @param input the tree's input, the connection manager
     */
    public ConnectionTree(Composite parent, boolean multi, int rows, Consumer<IStructuredSelection> onSelect, Object input) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // The parent must lay out with GridData, because the next lines cast the layout data back
        // to set its height hint.
        setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));
        viewer = new TreeViewer(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (multi ? SWT.MULTI : SWT.SINGLE));
        ((org.eclipse.swt.layout.GridData) getLayoutData()).heightHint = rows * viewer.getTree().getItemHeight();
        viewer.setContentProvider(new TreeContentProvider());
        viewer.setLabelProvider(new NodeLabelProvider());
        // The cast holds because a TreeViewer always reports a structured selection.
        viewer.addSelectionChangedListener(event -> onSelect.accept((IStructuredSelection) event.getSelection()));
        // The input is set last, after both providers, so the first read already uses them.
        viewer.setInput(input);
    }

    /** Reads the tree again from the servers. */
    public void refreshTree() {
        viewer.refresh();
    }
}
