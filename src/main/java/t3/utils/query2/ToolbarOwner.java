/*
 * Creates a flat SWT toolbar in the given parent and adds push buttons to it, each wired to its
 * action through a ConsumerSelectionListener that also receives this owner.
 */
package t3.utils.query2;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Query Manager's toolbar, whose buttons run the actions they are given.
 */
class ToolbarOwner {

    final ToolBar toolBar;

    ToolbarOwner(Composite parent) {
        toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
    }

    ToolItem addButton(String text, Consumer<Object> action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(new ConsumerSelectionListener(this, action));
        // The item is returned so that the caller can go on changing it.
        return item;
    }
}
