package eldanex.gui;

import t3.utils.connman.Connection;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * An import of SQL tables into a MongoDB database: the window and tab area it reports to, and its
 * target. {@link TaskRunner#runSqlImport(SqlImportTask)} runs it.
 */
public record SqlImportTask(AppWindow appWindow, Connection connection, String database, String collection,
        ImageLoader image) {
}
