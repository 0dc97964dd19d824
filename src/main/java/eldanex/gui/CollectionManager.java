/*
 * Collection-level tree actions on the app window: opening a view in a tab, and dropping
 * collections or all views of a views folder after a confirmation prompt, each drop running
 * through TreeActions.run under a titled action. Selected databases are handed on to the window's
 * own drop-database action.
 */
package eldanex.gui;

import java.util.List;

import t3.utils.ByteFormatter;
import t3.utils.connman.Connection;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.View;
import t3.utils.tree.folders.CollectionIndex;

/**
 * Opens views and drops collections, databases and the views of a views folder.
 */
public class CollectionManager {

    private final AppWindow appWindow;

    CollectionManager(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    /** Opens the view in its own tab. */
    public void openView(View view) {
        // The target carries only connection and database; the view itself is identified to the
        // window by its tab key.
        appWindow.openTargetInTab(new ViewTarget(view.getConnection(), view.getDatabaseName()), view.getTabKey());
    }

    /** Drops the collection (or view) with that name, once the user agrees. */
    public void dropCollection(Connection connection, String database, String collection) {
        // Nothing is dropped unless the user confirms; the same connection, database and
        // collection names are then used inside the action.
        if (TreeActions.confirm("Drop Collection",
                "Drop collection \"" + collection + "\" from database \"" + database + "\"?")) {
            TreeActions.run(appWindow, "Drop Collection",
                    () -> connection.getDatabase(database).getCollection(collection).drop());
        }
    }

    /**
     * Drops the selected databases or, for a selected views folder, every view in it.
     */
    @SuppressWarnings("unchecked")
    public void dropSelected() {
        Object[] selection = appWindow.getNavigator().getConnectionTree().getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        // Only the first selected element decides which kind of drop runs.
        if (selection[0] instanceof ConnectionNode) {
            appWindow.getActions().dropDatabase();
        } else if (selection[0] instanceof CollectionIndex folder) {
            List<View> views = (List<View>) folder.getItems();
            String database = folder.getDatabase().getName();
            // An empty folder ends here with no prompt.
            if (!views.isEmpty() && TreeActions.confirm("Drop Views",
                    "Drop " + ByteFormatter.formatCount(views.size(), "view") + " of database \"" + database + "\"?")) {
                // Each view is dropped through its own connection and database.
                TreeActions.run(appWindow, "Drop Views", () -> views.forEach(v ->
                        v.getConnection().getDatabase(v.getDatabaseName()).getCollection(v.getName()).drop()));
            }
        }
    }
}
