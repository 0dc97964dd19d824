/*
 * Each action collects the selected tree items of one type with selected, asks through confirm,
 * and hands the server calls to the static run, which shows the busy cursor, reports any failure
 * and refreshes the window. An empty selection asks nothing and does nothing. Items are processed
 * in selection order, and a failure stops the remaining items, though the refresh still runs.
 * confirm(String, String) and run are package-visible so other classes in the package can reuse
 * them.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.gridfs.GridFSBuckets;

import t3.utils.ByteFormatter;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.GridFsBucket;
import t3.utils.tree.Index;
import t3.utils.tree.View;

/**
 * The actions on the items selected in the connection tree: drop, clear, edit, open. Each one asks
 * before it changes anything on the server, then refreshes the window.
 */
public class TreeActions {

    /**
     * This window supplies the tree selection and receives the refreshAll after each action.
     */
    private final AppWindow appWindow;

    TreeActions(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    public void dropCollection() {
        List<CollectionNode> collections = selected(CollectionNode.class);
        if (confirm("Drop Collection", "Drop", "collection", collections, CollectionNode::getName)) {
            // Each collection is dropped through its node's own connection and database, one after
            // another, inside a single busy period.
            run(appWindow, "Drop Collection", () -> collections.forEach(c ->
                    c.getConnection().getDatabase(c.getDatabaseName()).getCollection(c.getName()).drop()));
        }
    }

    public void dropView() {
        List<View> views = selected(View.class);
        if (confirm("Drop View", "Drop", "view", views, View::getName)) {
            // A view is removed with the same collection drop call as a collection, by its name in
            // its database.
            run(appWindow, "Drop View", () -> views.forEach(v ->
                    v.getConnection().getDatabase(v.getDatabaseName()).getCollection(v.getName()).drop()));
        }
    }

    public void dropDatabase() {
        List<ConnectionNode> databases = selected(ConnectionNode.class);
        if (confirm("Drop Database", "Drop", "database", databases, ConnectionNode::getName)) {
            // For database nodes, getName is the database name passed to getDatabase.
            run(appWindow, "Drop Database", () -> databases.forEach(d ->
                    d.getConnection().getDatabase(d.getName()).drop()));
        }
    }

    public void dropIndex() {
        List<Index> indexes = selected(Index.class);
        if (confirm("Drop Index", "Drop", "index", indexes, Index::getIndexName)) {
            // The index is dropped by name from its collection.
            run(appWindow, "Drop Index", () -> indexes.forEach(i -> i.getConnection().getDatabase(i.getDatabaseName())
                    .getCollection(i.getCollectionName()).dropIndex(i.getIndexName())));
        }
    }

    /** Drops a bucket's files and chunks collections. */
    public void dropBucket() {
        List<GridFsBucket> buckets = selected(GridFsBucket.class);
        if (confirm("Drop Bucket", "Drop", "bucket", buckets, GridFsBucket::getName)) {
            run(appWindow, "Drop Bucket", () -> buckets.forEach(b ->
                    GridFSBuckets.create(b.getConnection().getDatabase(b.getDatabaseName()), b.getName()).drop()));
        }
    }

    /** Opens the selected index in the index editor. */
    public void editIndex() {
        List<Index> indexes = selected(Index.class);
        // Only a selection of exactly one index opens the editor; zero or several do nothing,
        // without a message.
        if (indexes.size() == 1) {
            appWindow.openIndex(indexes.get(0));
        }
    }

    /** Removes every document from the selected collections; the collections and their indexes stay. */
    public void clearCollection() {
        List<CollectionNode> collections = selected(CollectionNode.class);
        if (confirm("Clear Collection", "Remove all documents from", "collection", collections, CollectionNode::getName)) {
            run(appWindow, "Clear Collection", () -> collections.forEach(c ->
                    c.getConnection().getDatabase(c.getDatabaseName()).getCollection(c.getName()).deleteMany(new Document())));
        }
    }

    /** Opens the tree object an action node points to, as a double-click on it would. */
    public void open(Object target) {
        // A null target is ignored.
        if (target != null) {
            appWindow.getNavigator().getConnectionTree().openItem(target);
        }
    }

    private <T> List<T> selected(Class<T> type) {
        List<T> items = new ArrayList<>();
        // A null selection is treated as empty, so the action's confirm answers false.
        Object[] selection = appWindow.getNavigator().getConnectionTree().getSelectedData();
        if (selection != null) {
            for (Object o : selection) {
                // isInstance also accepts subclasses. Items of other types are skipped, so a mixed
                // selection acts only on the matching items.
                if (type.isInstance(o)) {
                    items.add(type.cast(o));
                }
            }
        }
        return items;
    }

    /**
     * Asks e.g. Drop collection "orders"? or Drop 3 collections? False when nothing of the kind is
     * selected or the user says no.
     */
    private static <T> boolean confirm(String title, String verb, String noun, List<T> items, Function<T, String> name) {
        if (items.isEmpty()) {
            return false;
        }
        // With a single item its name is quoted in the message; with several, only the count and
        // noun are shown, through formatCount.
        return confirm(title, items.size() == 1
                ? verb + " " + noun + " \"" + name.apply(items.get(0)) + "\"?"
                : verb + " " + ByteFormatter.formatCount(items.size(), noun) + "?");
    }

    static boolean confirm(String title, String message) {
        // openConfirm answers true only when the user presses OK.
        return MessageDialog.openConfirm(AppWindow.getShell(), title, message);
    }

    /**
     * Runs the server work with the busy cursor, shows a failure, then refreshes the window, also
     * after a failure, since the items done before it have changed.
     */
    static void run(AppWindow appWindow, String title, Runnable work) {
        Shell shell = AppWindow.getShell();
        // The array carries the caught exception out of the runnable; showWhile runs the work
        // synchronously, so it is set before the check below.
        Exception[] failure = new Exception[1];
        BusyIndicator.showWhile(shell.getDisplay(), () -> {
            try {
                work.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            Logger.error(failure[0], "{} failed", title);
            ErrorDialogs.showError(shell, title, failure[0].getMessage(), failure[0]);
        }
        // The refresh runs after both success and a reported failure.
        appWindow.refreshAll();
    }
}
