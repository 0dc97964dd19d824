/*
 * Builds collection tabs in a pane's tab folder and looks up one that is open. create makes the
 * CollectionTab and hands it to open, which wraps it in a closable EditorTab titled with the
 * collection name. open selects the tab and only then starts the content's query. find walks the
 * items of the active folder for a matching control.
 */
package t3.eldanex.gui.tabs;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.CollectionTab;
import t3.utils.connman.Connection;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.tree.CollectionTarget;
import t3.utils.ui.panes.ActiveCollection;

/**
 * Makes the tabs of collections and views, and finds the open one of a collection.
 */
public final class TabFactory {

    private TabFactory() {
    }

    /** A new collection tab in the pane, selected, that reads its first page once its opener has set it up. */
    public static CollectionTab create(ActiveCollection pane, String database, String collection, Connection connection) {
        return open(pane, new CollectionTab(pane.tabs(), connection, database, collection), collection);
    }

    /** Puts the tab's content in a new tab of the pane, selects it and starts its first query. */
    public static <T extends CollectionTab> T open(ActiveCollection pane, T content, String title) {
        EditorTab tab = new EditorTab(pane.tabs(), SWT.CLOSE);
        tab.setText(title);
        // The tooltip reads, for example, "shop.orders on Local", built from the content's own
        // database, collection and connection.
        tab.setToolTipText(content.getDatabaseName() + "." + content.getCollectionName() + " on "
                + content.getConnection().getInfo().getDisplayName());
        tab.setControl(content);
        // The tab holds the content and is selected before startQuery, which is the last step; the
        // content is returned for the caller to keep.
        pane.tabs().setSelection(tab);
        content.startQuery();
        return content;
    }

    /** The open tab of that type showing the target's collection, with its content; or null. */
    public static <T extends CollectionTab> Pair<EditorTab, T> find(Shell shell, Class<T> type, CollectionTarget target) {
        EditorTabFolder folder = EditorTabFolder.fromShell(shell);
        // When the shell has no folder, no tab can be open, so the result is null rather than a
        // failure.
        if (folder == null) {
            return null;
        }
        for (CTabItem item : folder.getActiveTab().getItems()) {
            // Only EditorTab items whose control is of the asked type and shows the target match,
            // and the first match wins.
            if (item instanceof EditorTab && type.isInstance(item.getControl()) && type.cast(item.getControl()).shows(target)) {
                return Pair.create((EditorTab) item, type.cast(item.getControl()));
            }
        }
        return null;
    }
}
