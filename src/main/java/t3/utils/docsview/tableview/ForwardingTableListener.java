/*
 * Relays table focus, mouse, key, content and context-menu events from the table to every listener
 * registered on the owning view. Before relaying fillContextMenu, it adds its own items:
 * column-jump entries when horizontal scrolling is possible, and a "Column" submenu when a column
 * is selected. Each menu item hands this instance to a selection listener, which reaches the view
 * and its state through the view field.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.DocsTableViewState;
import t3.utils.events.TableEventListener;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.shortcut.ShortcutUtils;
import t3.utils.swt.DisplayUtils;
import t3.utils.widgets.Submenu;

class ForwardingTableListener implements TableEventListener {

    /**
     * The view whose listeners, view model and widgets every handler reads; the menu's selection
     * listeners also reach it through this field.
     */
    final DocsTableView view;

    ForwardingTableListener(DocsTableView owner) {
        view = owner;
    }

    @Override
    public void focusGained( FocusEvent event) {
        view.listeners.forEach( l -> l.focusGained( event));
    }

    @Override
    public void focusLost( FocusEvent event) {
        view.listeners.forEach(l -> l.focusLost( event));
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        view.listeners.forEach(l -> l.mouseClicked(event));
    }

    @Override
    public void keyPressed(KeyEvent event) {
        view.listeners.forEach(l -> l.keyPressed( event));
    }

    @Override
    public void contentChanged() {
        view.listeners.forEach(l -> l.contentChanged());
    }

    @Override
    public void fillContextMenu( Menu contextMenu) {

        // When the blocker is active the method returns at once, so neither the built-in items nor
        // the registered listeners contribute to this menu.
        if ( view.menuBlocker.isActive())
            return;

        // The jump-to-first and jump-to-last entries only appear when the table is wider than its
        // viewport.
        if (view.horizontalScroll.isVisible()) {

            final t3.utils.gui.TextMenuItem goToFirstColumn =
                    new t3.utils.gui.TextMenuItem( contextMenu, SWT.PUSH);
            goToFirstColumn.setText( "Go To First Column");
            goToFirstColumn.setEnabled(true);
            goToFirstColumn.initialize();
            goToFirstColumn.addSelectionListener(new GoToFirstColumnListener( this));

            final t3.utils.gui.TextMenuItem goToLastColumn =
                    new t3.utils.gui.TextMenuItem( contextMenu, SWT.PUSH);
            goToLastColumn.setText( "Go To Last Column");
            goToLastColumn.setEnabled( true);
            goToLastColumn.initialize();
            goToLastColumn.addSelectionListener( new GoToLastColumnListener( this));

            // Separates the jump entries from whatever items follow.
            new MenuItem(contextMenu, SWT.SEPARATOR);
        }

        // If there is an selected column, we are assuming that the context menu item
        // was released over it:
        view.getSelectedColumn().ifPresent( column -> {

            // Built only when a column is selected, so the submenu actions always have a column to
            // work on.
            Submenu columnMenu = DisplayUtils.createSubmenu( contextMenu, "Column", IconLoader.load( ButtonKind.Blank));

            // Obtain the current view state:
            final DocsTableViewState state = view.viewModel.getState();

            // Show/Hide selected column
            final t3.utils.gui.TextMenuItem toggleColumnMenuItem =
                    new t3.utils.gui.TextMenuItem( columnMenu.menu, SWT.CHECK);

            // The label and icon reflect the column's current visibility, so one item serves both
            // to show and to hide it.
            if ( state.isHidden( column)) {

                toggleColumnMenuItem.setText( "Show Column");
                toggleColumnMenuItem.setImage( IconLoader.load( ButtonKind.ColumnShow));

            } else {

                toggleColumnMenuItem.setText( "Hide Column");
                toggleColumnMenuItem.setImage( IconLoader.load( ButtonKind.ColumnHide));
            }
            toggleColumnMenuItem.setEnabled( true);
            ShortcutUtils.setAccelerator( toggleColumnMenuItem, ShortcutCommand.RESULT_VIEWS_TOGGLE_COLUMN);
            toggleColumnMenuItem.addSelectionListener( new ToggleColumnListener( this));

            final t3.utils.gui.TextMenuItem restoreAllColumnsMenuItem =
                    new t3.utils.gui.TextMenuItem( columnMenu.menu, SWT.CHECK);
            restoreAllColumnsMenuItem.setText( "Restore All Columns Sizes");
            // Restoring sizes is offered only while auto-size mode is off.
            restoreAllColumnsMenuItem.setEnabled( view.viewModel.getAutoSizeMode().isOff());
            restoreAllColumnsMenuItem.initialize();

            restoreAllColumnsMenuItem.addSelectionListener(
                    new RestoreColumnSizesListener( this, state)
            );

            final t3.utils.gui.TextMenuItem showAllColumnsMenuItem =
                    new t3.utils.gui.TextMenuItem( columnMenu.menu, SWT.CHECK);
            showAllColumnsMenuItem.setText( "Make All Columns Visible");
            showAllColumnsMenuItem.setEnabled( true);
            showAllColumnsMenuItem.initialize();

            showAllColumnsMenuItem.addSelectionListener(
                    new ShowAllColumnsListener( this, state));
        });

        // Registered listeners run after the built-in items, so their entries appear below them in
        // the menu.
        view.listeners.forEach(l -> l.fillContextMenu( contextMenu));
    }

    @Override
    public void contextMenuHidden( Menu contextMenu) {
        view.listeners.forEach(l -> l.contextMenuHidden( contextMenu));
    }

}
