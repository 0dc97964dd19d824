/*
 * A CTabFolder that owns one EditorTabFolder created on itself. A tab's own SWT.Close listeners
 * can veto its close button, and a tab control's context menu is shown on the tab's title. The
 * three folder getters all return that same instance.
 */
package t3.utils.widgets.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;

/**
 * The stack of document tabs in a window's tab area. Creating it registers an
 * {@link EditorTabFolder} for it on the shell. Panels shown in its tabs are created with it as
 * their parent.
 */
public class ImageLoader extends CTabFolder {

    private final EditorTabFolder folder;

    public ImageLoader(Composite parent, int style) {
        super(parent, style);
        folder = new EditorTabFolder(this);
        // the close button asks the tab's SWT.Close listeners, as EditorTab.close(false) does
        addCTabFolder2Listener(CTabFolder2Listener.closeAdapter(e -> {
            Event event = new Event();
            // The close starts as allowed. Any Close listener of the tab may set doit to false,
            // and copying it back keeps the tab open.
            event.doit = true;
            e.item.notifyListeners(SWT.Close, event);
            e.doit = event.doit;
        }));
        // a right-click on a tab's title shows the menu of the tab's control, where it has one
        addListener(SWT.MenuDetect, e -> {
            // MenuDetect reports display coordinates, but getItem needs folder coordinates. It
            // gives null when the click is not on a tab title.
            CTabItem item = getItem(toControl(e.x, e.y));
            Menu menu = item == null || item.getControl() == null ? null : item.getControl().getMenu();
            if (menu != null) {
                // The menu is placed with the original display coordinates.
                menu.setLocation(e.x, e.y);
                menu.setVisible(true);
            }
        });
    }

    /** The folder of this window. */
    public EditorTabFolder getFolder() {
        return folder;
    }

    public EditorTabFolder getTabFolder() {
        return folder;
    }

    public EditorTabFolder getItemType() {
        return folder;
    }

    /** The selected tab, or null when none is selected or it is not an {@link EditorTab}. */
    public EditorTab getSelectedTab() {
        CTabItem item = getSelection();
        // A plain CTabItem that is selected counts as no selection here.
        return item instanceof EditorTab ? (EditorTab) item : null;
    }
}
