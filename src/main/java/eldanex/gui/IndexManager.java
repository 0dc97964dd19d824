/*
 * Copies index definitions between collections and runs the add and edit flows of the index
 * editor, and every path ends in createIndexes, which sends one createIndexes command per call.
 * Pasting reads each source index's current definition over its own connection on a background
 * thread, then posts a refresh and any error back to the UI thread. Adding and editing open the
 * dialog on the calling thread and give the result to saveIndex, which hands its drop-and-create
 * work to TreeActions.run. Definitions travel as the documents listIndexes returns, so key, name
 * and options stay together.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.DisplayUtils;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.Index;
import t3.utils.tree.IndexEntry;
import t3.utils.tree.IndexNode;

/**
 * Creates copied indexes on another collection, on the same server or another one, and adds and
 * edits indexes through the index editor.
 */
public class IndexManager {

    /**
     * The window that is refreshed after a paste or a vanished index, and that is passed to
     * TreeActions.run.
     */
    private final AppWindow appWindow;

    IndexManager(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    /**
     * Reads the definition of each copied index from its collection and creates the same indexes
     * on the target collection, on a background thread. The window is refreshed when it is done.
     */
    @SuppressWarnings("unchecked")
    public void pasteIndexes(List indexes, CollectionTarget target) {
        // Every exception is caught inside the thread rather than escaping it, so each failure
        // reaches the user as an error dialog.
        new NamedThread(() -> {
            Exception failure = null;
            try {
                List<Document> specs = new ArrayList<>();
                // Each entry is looked up by name in its source's listIndexes. An index dropped
                // since it was copied throws, and that ends the paste before anything is created,
                // because the create runs only after every spec has been read.
                for (IndexEntry entry : (List<IndexEntry>) indexes) {
                    specs.add(entry.getConnection().getDatabase(entry.getDatabaseName())
                            .getCollection(entry.getCollectionName()).listIndexes().into(new ArrayList<>()).stream()
                            .filter(index -> entry.getIndexName().equals(index.getString("name")))
                            .findFirst()
                            .orElseThrow(() -> new IllegalStateException("Index \"" + entry.getIndexName()
                                    + "\" no longer exists on " + entry.getCollectionName() + ".")));
                }
                createIndexes(target.connection().getDatabase(target.databaseName()), target.collectionName(), specs);
            } catch (Exception e) {
                Logger.error(e, "Pasting indexes into {}.{} failed", target.databaseName(), target.collectionName());
                failure = e;
            }
            // failure is assigned in the catch, so it is copied to an effectively final local that
            // the lambda can capture.
            Exception error = failure;
            DisplayUtils.asyncExec(AppWindow.getShell(), () -> {
                // The refresh runs whether or not the paste failed.
                appWindow.refreshAll();
                if (error != null) {
                    ErrorDialogs.showError(AppWindow.getShell(), "Paste Indexes", error.getMessage(), error);
                }
            });
        }, "Paste indexes").start();
    }

    /**
     * Opens the index editor for a new index of the node's collection (the node is the collection
     * or its Indexes folder) and creates the index on OK.
     */
    public void addIndex(Object node) {
        // An IndexNode stands for the Indexes folder and yields its collection. Any other node is
        // cast to CollectionNode, so a node of another type throws ClassCastException.
        CollectionNode collection = node instanceof IndexNode folder ? folder.getCollection() : (CollectionNode) node;
        // A null definition opens the dialog empty, for a new index.
        IndexDialog dialog = new IndexDialog(AppWindow.getShell(), "Add Index to " + collection.getName(), null);
        if (dialog.open() == Window.OK) {
            // old is null here, so saveIndex creates the index without dropping anything.
            saveIndex(collection.getConnection(), collection.getDatabaseName(), collection.getName(), null,
                    dialog.getDefinition());
        }
    }

    /**
     * Opens the index editor on the index's definition, read from the server, and saves the
     * edited index on OK.
     */
    public void editIndex(Index index) {
        // The definition is read from the server rather than from the tree node, so the dialog
        // starts from what exists now. The result is null when no index of that name remains.
        Document current = index.getConnection().getDatabase(index.getDatabaseName())
                .getCollection(index.getCollectionName()).listIndexes().into(new ArrayList<>()).stream()
                .filter(d -> index.getIndexName().equals(d.getString("name"))).findFirst().orElse(null);
        if (current == null) {
            ErrorDialogs.showError(AppWindow.getShell(), "Edit Index", "Index \"" + index.getIndexName()
                    + "\" no longer exists on " + index.getCollectionName() + ".");
            // Refreshes so that the tree is read again after the index was found missing.
            appWindow.refreshAll();
            return;
        }
        IndexDialog dialog = new IndexDialog(AppWindow.getShell(), "Edit Index " + index.getIndexName(), current);
        if (dialog.open() == Window.OK) {
            // current is passed as old, so saveIndex drops the index by its old name before it
            // creates the edited definition.
            saveIndex(index.getConnection(), index.getDatabaseName(), index.getCollectionName(), current,
                    dialog.getDefinition());
        }
    }

    /**
     * Creates the index; an edited one (old not null) is dropped first, since MongoDB cannot change
     * an index in place, and is created again as it was when the new one is refused.
     */
    void saveIndex(Connection connection, String database, String collection, Document old, Document definition) {
        TreeActions.run(appWindow, old == null ? "Add Index" : "Edit Index", () -> {
            MongoDatabase db = connection.getDatabase(database);
            if (old != null) {
                // The drop goes by the old name, so an index renamed in the dialog still has its
                // previous version removed.
                db.getCollection(collection).dropIndex(old.getString("name"));
            }
            try {
                createIndexes(db, collection, List.of(definition));
            } catch (RuntimeException e) {
                // When the create is refused, the old definition is created again so the
                // collection gets its former index back. The original exception is then rethrown
                // to TreeActions.run.
                if (old != null) {
                    createIndexes(db, collection, List.of(old));
                }
                throw e;
            }
        });
    }

    /**
     * Creates indexes from definitions as listIndexes gives them (key, name and options), without
     * their version and namespace, which the server sets.
     */
    static void createIndexes(MongoDatabase database, String collection, List<Document> specs) {
        // An empty list sends no command, so pasting nothing never reaches the server.
        if (specs.isEmpty()) {
            return;
        }
        List<Document> indexes = new ArrayList<>();
        for (Document spec : specs) {
            // A copy, so removing fields never changes the caller's documents, such as old, which
            // saveIndex keeps for restoring the index.
            Document index = new Document(spec);
            index.remove("v");
            // When indexes are pasted, ns would still name the source collection rather than the
            // target.
            index.remove("ns");
            indexes.add(index);
        }
        // All the indexes go to the target collection in a single createIndexes command.
        database.runCommand(new Document("createIndexes", collection).append("indexes", indexes));
    }
}
