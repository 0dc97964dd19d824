/*
 * Extends the ViewerSettings code viewer so that its context menu ends with a separator and a
 * "Refresh View" push item. The item carries the view-refresh accelerator, and choosing it runs
 * the SelectionAdapter given at construction. QueryCodeWidget uses this class only in the
 * constructor that takes a refresh listener.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.EditorLang;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.gui.TextMenuItem;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.shortcut.ShortcutUtils;

/**
 * Subtype of ViewerSettings to add a custom menu item for refreshing the viewer.
 */
class CodeEditorWithMenu extends ViewerSettings {
    /**
     * Listener run when the Refresh View item is chosen.
     */
    final SelectionAdapter adapter;
    final QueryCodeWidget owner;
    CodeEditorWithMenu(
            QueryCodeWidget owner, Composite parent, int style, EditorLang language, int navigationStyle,
            SelectionAdapter refreshCodeWidgetListener) {
        super(parent, style, language, navigationStyle) ;
        this.owner = owner;
        this.adapter = refreshCodeWidgetListener;
    }

    @Override
    protected Menu configureMenu(Menu menu) {
        // The base menu is built first, so the separator and refresh item are appended after its
        // entries.
        menu = super.configureMenu(menu);
        new MenuItem(menu, SWT.SEPARATOR);
        Image icon = IconLoader.load(ButtonKind.Blank);
        MenuItem refreshItem = new TextMenuItem(menu, SWT.PUSH);
        refreshItem.setText("Refresh View");
        // The item uses the accelerator registered for the main menu's refresh-view command, so
        // both show the same shortcut.
        ShortcutUtils.setAccelerator(refreshItem, ShortcutCommand.MAIN_MENU_VIEW_REFRESH_VIEW);
        refreshItem.setImage(icon);
        refreshItem.setEnabled(true);
        refreshItem.addSelectionListener(adapter);
        return menu;
    }
}
