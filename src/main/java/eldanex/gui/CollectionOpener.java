package eldanex.gui;

import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import t3.utils.ByteFormatter;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Shows the statistics of a collection.
 */
public class CollectionOpener {

    /**
     * Reads the server's collStats of the collection and shows them. A name that is not a
     * collection is taken as a GridFS bucket, and its files and chunks collections are shown.
     */
    public void openStatistics(Connection connection, String database, String collection) {
        Shell shell = AppWindow.getShell();
        StringBuilder text = new StringBuilder();
        Exception[] failure = new Exception[1];
        BusyIndicator.showWhile(shell.getDisplay(), () -> {
            try {
                MongoDatabase db = connection.getDatabase(database);
                List<String> names = db.listCollectionNames().filter(Filters.eq("name", collection)).first() != null
                        ? List.of(collection) : List.of(collection + ".files", collection + ".chunks");
                for (String name : names) {
                    Document stats = db.runCommand(new Document("collStats", name));
                    text.append(name)
                            .append("\n  Documents: ").append(number(stats, "count"))
                            .append("\n  Size: ").append(ByteFormatter.format(number(stats, "size")))
                            .append("\n  Average document: ").append(ByteFormatter.format(number(stats, "avgObjSize")))
                            .append("\n  Storage size: ").append(ByteFormatter.format(number(stats, "storageSize")))
                            .append("\n  Indexes: ").append(number(stats, "nindexes"))
                            .append("\n  Index size: ").append(ByteFormatter.format(number(stats, "totalIndexSize")))
                            .append("\n  Capped: ").append(Boolean.TRUE.equals(stats.get("capped")) ? "yes" : "no")
                            .append("\n\n");
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            Logger.error(failure[0], "Reading the statistics of {}.{} failed", database, collection);
            ErrorDialogs.showError(shell, "Collection Statistics", failure[0].getMessage(), failure[0]);
            return;
        }
        MessageDialog.openInformation(shell, "Statistics of " + database + "." + collection, text.toString().trim());
    }

    /** The server gives the figures as int, long or double, and leaves out those of an empty collection. */
    private static long number(Document stats, String key) {
        return stats.get(key) instanceof Number n ? n.longValue() : 0;
    }
}
