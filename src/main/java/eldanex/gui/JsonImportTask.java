package eldanex.gui;

import t3.utils.connman.Connection;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * A JSON import into a collection: the window and tab area it reports to, and its target.
 * {@link TaskRunner#runJsonImport(JsonImportTask)} runs it.
 */
public record JsonImportTask(AppWindow appWindow, Connection connection, String database, String collection,
        ImageLoader image) {
}
