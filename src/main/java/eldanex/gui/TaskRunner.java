package eldanex.gui;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Control;

import app.sharing.ui.ExportFeature;
import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.eldanex.gui.sqltab.SqlTabPanel;
import t3.tasks.ImportFolder;
import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.StatsNode;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * Starts the application's long tasks: each is prepared on the UI thread, then runs in a thread of
 * its own.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    /** Runs the export in the background once its checks pass and the user picked its folder. */
    public static void run(ExportTask task) {
        if (task.prepare()) {
            new NamedThread(task, "export").start();
        }
    }

    /** Runs a task that opens a part of the window, with the busy cursor, and answers what it opened. */
    public static <T> T run(Supplier<T> task) {
        Object[] result = new Object[1];
        BusyIndicator.showWhile(null, () -> result[0] = task.get());
        @SuppressWarnings("unchecked")
        T opened = (T) result[0];
        return opened;
    }

    /**
     * Opens IntelliShell on each of the saved connections (ConnectionInfo) in the list, connecting
     * those not open yet; with null, on each the user picks in the connection manager.
     */
    public static void run(AppWindow appWindow, List<?> hosts, ImageLoader tabs) {
        ConnectCommand command = appWindow.getCommands().getConnectCommand();
        List<?> infos = hosts;
        if (infos == null) {
            command.execute();
            infos = command.getSelection();
        } else {
            infos.forEach(host -> command.connect(AppWindow.getShell(), (ConnectionInfo) host));
        }
        // a connection that failed to open gets no shell: the request finds no open connection
        for (Object host : infos) {
            IntelliShellOpener.openIntelliShell(tabs, ShellRequestBuilder.create(tab -> {}, error -> {})
                    .forDatabase(((ConnectionInfo) host).getId(), null), "openShell");
        }
    }

    /** Opens the aggregation editor on the context's collection, with the busy cursor, and answers it. */
    static AggregationEditor showAggregationEditor(ViewContext ctx) {
        CollectionTarget target = new CollectionTarget(ctx.getTargetConnection(), ctx.getDatabase(), ctx.getCollection(), null);
        return run(() -> ctx.getAppWindow().openAggregationEditor(ctx.getSource(), target, null));
    }

    /** Opens the SQL tab on the context's database or collection, with the busy cursor, and answers it. */
    static SqlTabPanel showSqlTab(SqlTabContext ctx) {
        return run(() -> SqlTabPanel.create(ctx.getSource(), ctx.getAppWindow(), ctx.getConnection(), ctx.getDatabase(),
                ctx.getCollection()));
    }

    /** Runs a JSON import into the task's collection. */
    public static void runJsonImport(JsonImportTask task) {
        notBuilt(ExportFeature.JSON_IMPORT);
    }

    /** Runs a CSV import for the active document. */
    public static void runCsvImport(Control dataSource) {
        notBuilt(ExportFeature.CSV_IMPORT);
    }

    /** Runs an import from another collection for the active document. */
    public static void runCollectionImport(Control dataSource) {
        notBuilt(ExportFeature.COLLECTION_IMPORT);
    }

    /** Runs an import of SQL tables; answers whether it was started. */
    public static boolean runSqlImport(SqlImportTask task) {
        return notBuilt(ExportFeature.SQL_IMPORT);
    }

    /** Runs an import of a BSON archive for the active document. */
    public static void runBsonArchiveImport(Control dataSource) {
        notBuilt(ExportFeature.BSON_ARCHIVE_IMPORT);
    }

    /** Runs an import of a folder of BSON files. */
    public static void runBsonFolderImport(AppWindow appWindow, ImportFolder folder, ImageLoader image) {
        notBuilt(ExportFeature.BSON_FOLDER_IMPORT);
    }

    /** Opens the migration of SQL tables into the target's database; answers whether it opened. */
    public static boolean runMigrationFromSql(AppWindow appWindow, CollectionTarget target, String database, ImageLoader image) {
        return notBuilt(ExportFeature.MIGRATION_FROM_SQL);
    }

    /** Opens the migration of the connection's collections to SQL tables; answers whether it opened. */
    public static boolean runMigrationToSql(AppWindow appWindow, Connection connection, List<?> tablesInfo, ImageLoader image) {
        return notBuilt(ExportFeature.MIGRATION_TO_SQL);
    }

    /** Opens Data Compare and Sync for the node; answers whether it opened. */
    public static boolean runDcs(AppWindow appWindow, Connection connection, StatsNode node, ImageLoader image) {
        return notBuilt(ExportFeature.DCS);
    }

    /** Opens Reschema on the collection; answers whether it opened. */
    public static boolean runReschema(Connection connection, String database, String collection, ImageLoader image) {
        return notBuilt(ExportFeature.RESCHEMA);
    }

    /** The feature's tool is not in this build: the user is told so, and nothing is started. */
    private static boolean notBuilt(ExportFeature feature) {
        AppWindow.getInstance().showUnavailable(feature);
        return false;
    }
}
