package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import t3.utils.NamedThread;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.DisplayUtils;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.IndexEntry;

/**
 * Creates copied indexes on another collection, on the same server or another one.
 */
public class IndexManager {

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
        new NamedThread(() -> {
            Exception failure = null;
            try {
                List<Document> specs = new ArrayList<>();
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
            Exception error = failure;
            DisplayUtils.asyncExec(() -> {
                appWindow.refreshAll();
                if (error != null) {
                    ErrorDialogs.showError(AppWindow.getShell(), "Paste Indexes", error.getMessage(), error);
                }
            });
        }, "Paste indexes").start();
    }

    /**
     * Creates indexes from definitions as listIndexes gives them (key, name and options), without
     * their version and namespace, which the server sets.
     */
    static void createIndexes(MongoDatabase database, String collection, List<Document> specs) {
        if (specs.isEmpty()) {
            return;
        }
        List<Document> indexes = new ArrayList<>();
        for (Document spec : specs) {
            Document index = new Document(spec);
            index.remove("v");
            index.remove("ns");
            indexes.add(index);
        }
        database.runCommand(new Document("createIndexes", collection).append("indexes", indexes));
    }
}
