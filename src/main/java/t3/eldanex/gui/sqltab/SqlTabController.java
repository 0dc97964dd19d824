/*
 * Gives the SQL editor of a SqlTabPanel a context menu with Run and Query Code. Run reaches the
 * panel through ControllerRunListener and then ToolbarActionListener. Query Code goes through
 * ToggleSelectionListener.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The SQL editor's menu of a SQL tab: Run the statement at the caret, and show or hide the query
 * code, both on the panel.
 */
class SqlTabController {

    final SqlTabPanel panel;

    /** Gives the panel's SQL editor its menu. */
    SqlTabController(SqlTabPanel panel) {
        this.panel = panel;
        // The menu belongs to the SQL editor, so it opens there and is disposed with it.
        Menu menu = new Menu(panel.sqlTabItem);
        MenuItem run = new MenuItem(menu, SWT.PUSH);
        run.setText("Run\tCtrl+Enter");
        // Selection listeners run in the order added, so the run listener runs before the
        // toolbar-action listener.
        run.addSelectionListener(new ControllerRunListener(this));
        run.addSelectionListener(new ToolbarActionListener(panel));
        MenuItem code = new MenuItem(menu, SWT.PUSH);
        code.setText("Query Code");
        code.addSelectionListener(new ToggleSelectionListener(this));
        panel.sqlTabItem.setMenu(menu);
    }
}
