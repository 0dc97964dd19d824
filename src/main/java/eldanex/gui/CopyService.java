/*
 * Each public paste overload copies its arguments into its own list on the caller's thread, then
 * hands a Work lambda to copy. copy reads the cut flag once and runs the lambda on a named thread.
 * copyDatabase turns names into copyCollection calls, and copyCollection checks each item, creates
 * views directly or passes ordinary collections to transfer, and records every failure as a line
 * instead of stopping. The results return to the display thread.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.export.ExportOptions;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.DisplayUtils;
import t3.utils.transfer.TransferCallback;
import t3.utils.transfer.TransferProgress;
import t3.utils.transfer.TransferTask;
import t3.utils.transfer.TransferTaskFactory;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.ServerNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.NamespaceItem;

/**
 * Pastes copied tree items: databases, collections, views and indexes, within a server or from one
 * server to another. A collection is copied by a {@link TransferTask} (its options, documents,
 * indexes and validator); a view is created again from its definition. When the tree's copy buffer
 * was cut, each item copied is then dropped at its source, so the paste moves it. The copy runs on
 * a background thread. When it ends the window is refreshed and the items that could not be copied
 * are listed in one error dialog.
 */
public class CopyService {

    /**
     * Supplies the navigator's copy buffer, the index manager and the window refresh.
     */
    private final AppWindow appWindow;

    CopyService(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    /** Copies each database, under its own name, to the server. */
    @SuppressWarnings("unchecked")
    public void paste(ServerNode server, List databases) {
        Connection target = server.getConnection();
        // Copied before the thread starts, so later changes to the caller's list do not reach the
        // worker.
        List<ConnectionNode> sources = new ArrayList<>(databases);
        copy("Paste Databases", (failures, move) -> {
            for (ConnectionNode database : sources) {
                // Each database keeps its name on the target, so database sales on one server
                // becomes sales on the other; the pasted node's own connection is the source.
                copyDatabase(failures, move, database.getConnection(), database.getName(), target, database.getName(),
                        CopyOptions.defaults());
            }
        });
    }

    /** Copies each collection to the server, into the database of the same name as its own. */
    @SuppressWarnings("unchecked")
    public void paste(List collections, ServerNode server) {
        Connection target = server.getConnection();
        List<NamespaceItem> sources = new ArrayList<>(collections);
        copy("Paste Collections", (failures, move) -> {
            for (NamespaceItem collection : sources) {
                // The source and target database names are the same, so only the server changes.
                copyCollection(failures, move, collection.getConnection(), collection.getDatabaseName(),
                        collection.getName(), target, collection.getDatabaseName(), CopyOptions.defaults());
            }
        });
    }

    /** Copies the collections and views of one database into another. */
    public void paste(ConnectionNode source, ConnectionNode target, CopyOptions options) {
        // Unlike the other overloads, this one passes the caller's options through, so a paste can
        // replace existing collections or skip indexes.
        copy("Paste Database", (failures, move) -> copyDatabase(failures, move, source.getConnection(),
                source.getName(), target.getConnection(), target.getName(), options));
    }

    /** Copies the collections and the views (either list may be null) into the database. */
    @SuppressWarnings("unchecked")
    public void paste(List collections, List views, ConnectionNode database) {
        List<NamespaceItem> items = new ArrayList<>();
        if (collections != null) {
            items.addAll(collections);
        }
        if (views != null) {
            items.addAll(views);
        }
        // The title is Paste Views only when collections is null, so a mixed paste is titled for
        // collections.
        copy(collections != null ? "Paste Collections" : "Paste Views", (failures, move) -> {
            for (NamespaceItem item : items) {
                // Views go through copyCollection too, which tells them apart by the type reported
                // by listCollections.
                copyCollection(failures, move, item.getConnection(), item.getDatabaseName(), item.getName(),
                        database.getConnection(), database.getName(), CopyOptions.defaults());
            }
        });
    }

    /** Creates the copied indexes on the target collection. */
    public void paste(List indexes, CollectionTarget target) {
        // Runs on the calling thread through the index manager, outside copy, so neither the cut
        // flag nor the buffer emptying applies to indexes.
        appWindow.getIndexManager().pasteIndexes(new ArrayList<>(indexes), target);
    }

    /** Copies the collections into the database of the collection they are pasted onto. */
    public void paste(List collections, CollectionNode target) {
        // Delegates with no views, targeting the database that holds the target collection.
        paste(collections, null, target.getDatabase());
    }

    /** The copy work, told the list to add failures to and whether the items are moved. */
    private interface Work {
        void run(List<String> failures, boolean move);
    }

    /**
     * Runs the copy on a background thread, then refreshes the window and lists what failed. A
     * paste of cut items moves them; afterwards the buffer is emptied, as its items have left.
     */
    private void copy(String title, Work work) {
        CopyBuffer buffer = appWindow.getNavigator().getConnectionTree().getConnectionsModel();
        // Read once before the thread starts, so the mode stays fixed for the whole paste even if
        // the buffer changes meanwhile.
        boolean move = buffer.cut;
        new NamedThread(() -> {
            List<String> failures = new ArrayList<>();
            try {
                work.run(failures, move);
            } catch (Exception e) {
                Logger.error(e, "{} failed", title);
                failures.add(e.getMessage());
            }
            // Back on the display thread, because the buffer, the window and the dialog belong to
            // the UI.
            DisplayUtils.asyncExec(AppWindow.getShell(), () -> {
                if (move) {
                    // Only a move empties the buffer; after a plain copy it keeps its items for
                    // another paste.
                    empty(buffer);
                }
                appWindow.refreshAll();
                if (!failures.isEmpty()) {
                    // Two failures give "These items were not copied:" followed by two lines, for
                    // example "shop.orders: it no longer exists".
                    ErrorDialogs.showError(AppWindow.getShell(), title,
                            "These items were not " + (move ? "moved" : "copied") + ":\n\n" + String.join("\n", failures));
                }
            });
        }, title).start();
    }

    /** New empty lists: the old ones may be a folder's own list of items. */
    private static void empty(CopyBuffer buffer) {
        buffer.databases = new LinkedList<>();
        buffer.collections = new ArrayList<>();
        buffer.views = new ArrayList<>();
        buffer.buckets = new ArrayList<>();
        // Cleared rather than replaced, because the field is final and relatedItems shares it.
        buffer.systemCollections.clear();
        buffer.cut = false;
    }

    /** Copies every collection and view of the database except the system collections. */
    private static void copyDatabase(List<String> failures, boolean move, Connection from, String fromDb,
            Connection to, String toDb, CopyOptions options) {
        for (String name : from.getDatabase(fromDb).listCollectionNames()) {
            // Only names with this prefix are skipped, so system.profile is left out while profile
            // is copied.
            if (!name.startsWith("system.")) {
                copyCollection(failures, move, from, fromDb, name, to, toDb, options);
            }
        }
    }

    /**
     * Copies one collection or view under its own name, then drops the source when it is moved. A
     * failure is added to the list as "db.name: reason".
     */
    private static void copyCollection(List<String> failures, boolean move, Connection from, String fromDb,
            String name, Connection to, String toDb, CopyOptions options) {
        try {
            MongoDatabase source = from.getDatabase(fromDb);
            MongoDatabase target = to.getDatabase(toDb);
            // The same URI and the same database name would mean copying onto itself, so this is
            // refused before anything is read.
            if (from.getUri().equals(to.getUri()) && fromDb.equals(toDb)) {
                throw new IllegalStateException("it cannot be pasted into its own database");
            }
            // Null when the source was dropped since it was copied. The returned document also
            // carries the type and options used below.
            Document info = source.listCollections().filter(Filters.eq("name", name)).first();
            if (info == null) {
                throw new IllegalStateException("it no longer exists");
            }
            // Decided before any change, so it reflects the target as it was.
            boolean exists = target.listCollectionNames().filter(Filters.eq("name", name)).first() != null;
            // Without dropExisting, an existing name fails only this item. With it, a view target
            // is dropped just below, and a collection target is left to the transfer's drop flag.
            if (exists && !options.isDropExisting()) {
                throw new IllegalStateException("database " + toDb + " already has a collection of that name");
            }
            if ("view".equals(info.getString("type"))) {
                if (exists) {
                    target.getCollection(name).drop();
                }
                // The options listCollections reports for a view (its source, pipeline and
                // collation) are those the create command takes.
                Document create = new Document("create", name);
                // A missing options entry gives an empty document, so create then receives only
                // the name.
                create.putAll(info.get("options", new Document()));
                target.runCommand(create);
            } else {
                transfer(from, fromDb, name, to, toDb, options);
            }
            if (move) {
                // Reached only when the copy returned without throwing, so a failed item always
                // stays at its source.
                source.getCollection(name).drop();
            }
        } catch (Exception e) {
            Logger.warn(e, "Copying {}.{} failed", fromDb, name);
            // The cause's message is preferred when there is one, as for a wrapped driver error.
            // The line names the source database, not the target.
            failures.add(fromDb + "." + name + ": " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        }
    }

    /**
     * Copies a collection with the transfer package: the target is created with the source's
     * options (and indexes and validator), then the documents are copied. Throws what ended it.
     */
    private static void transfer(Connection from, String fromDb, String name, Connection to, String toDb,
            CopyOptions options) throws Exception {
        // The collection keeps its name at both ends, and the drop and index flags come straight
        // from the options.
        TransferTask task = TransferTaskFactory.create(from, fromDb, name, to, toDb, name, options.isDropExisting(),
                new ExportOptions(), options.isCopyIndexes(), true);
        // One-element array so the anonymous callback can store an error that this method reads
        // afterwards.
        Exception[] error = new Exception[1];
        task.setCallback(new TransferCallback() {
            @Override
            public void onStart(TransferProgress progress) {
                // the copy is complete
            }

            @Override
            public void onFinish(TransferProgress progress) {
                error[0] = new IllegalStateException("the copy was interrupted");
            }

            @Override
            public void onError(TransferProgress progress, Throwable e) {
                error[0] = e instanceof Exception ? (Exception) e : new Exception(e);
            }
        });
        // Runs on the current thread, the paste's worker, and the stored error is checked once run
        // returns.
        task.run();
        if (error[0] != null) {
            // Rethrown to copyCollection, which turns it into a failure line and skips dropping
            // the source of a move.
            throw error[0];
        }
    }
}
