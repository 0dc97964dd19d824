/*
 * Rebuilds the raw output view's context menu every time it opens, so each item reflects the
 * current text widget and selection.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds the raw output's context menu each time it is shown: Copy, Select All, Clear.
 */
class OutputMenuListener extends MenuAdapter {

    final IntelliShellTab owner;
    final Menu menu;

    OutputMenuListener(IntelliShellTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The items from the previous showing are disposed first, so the menu never holds a
        // doubled set.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        StyledText text = owner.getOutputView().getSourceViewer().getTextWidget();
        MenuItem copy = new MenuItem(menu, SWT.PUSH);
        copy.setText("Copy");
        // Copy is enabled only while some text is selected, and this is checked afresh at each
        // showing.
        copy.setEnabled(text.getSelectionCount() > 0);
        copy.addListener(SWT.Selection, event -> text.copy());
        MenuItem selectAll = new MenuItem(menu, SWT.PUSH);
        selectAll.setText("Select All");
        selectAll.addListener(SWT.Selection, event -> text.selectAll());
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem clear = new MenuItem(menu, SWT.PUSH);
        clear.setText("Clear raw shell output");
        // Clear goes through the owner tab, not straight to the text widget.
        clear.addListener(SWT.Selection, event -> owner.clearOutputView());
    }
}
