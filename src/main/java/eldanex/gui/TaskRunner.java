/*
 * Entry points that menus and tree actions call to start imports, exports, restores, migrations
 * and tool tabs. Most follow one path: checks and dialogs on the UI thread (the target from
 * targetOf, file or folder pickers, a collection-name prompt), then TaskRecord.start with a job
 * that runs off the UI thread. File and collection imports go through startTransfer, which builds
 * the TransferTask lazily and drives it with runTransfer; restores pass canRestore and then
 * restore. told wraps each job so its outcome appears in a dialog, and refreshTree reloads the
 * connection tree afterwards through asyncExec.
 */
package eldanex.gui;

import java.util.List;
import java.util.function.Supplier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.function.FailableFunction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.sharing.ui.ExportFeature;
import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.eldanex.gui.sqltab.SqlTabPanel;
import t3.load.CollectionEntry;
import t3.tasks.ImportFolder;
import t3.tasks.TaskRecord;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.Selections.CollectionStatistics;
import t3.utils.docsource.CsvDocumentSource;
import t3.utils.docsource.DocumentSource;
import t3.utils.docsource.JsonDocumentSource;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.ExportOptions;
import t3.utils.export.ExportSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.wizard.pages.CollectionLoadWizard;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.export.items.CollectionExportItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.ui.wizard.format.ExportFormat;
import org.apache.commons.math3.util.Pair;
import t3.utils.gui.wizard.PlainWizardDialog;
import t3.utils.importexport.pipeline.target.CollectionImportTarget;
import t3.utils.prefs.Preferences;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.tabs.CollectionItem;
import t3.utils.transfer.TransferCallback;
import t3.utils.transfer.TransferProgress;
import t3.utils.transfer.TransferTask;
import t3.utils.transfer.TransferTaskFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.StatsNode;
import t3.utils.widgets.tabs.ImageLoader;
import t3.utils.al.QueryPlan;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.ui.ParamMap;
import t3.utils.al.exec.SqlNodeExecutor;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;
import t3.veltavio.options.QueryOptions;

/**
 * Starts the application's long tasks: each is prepared on the UI thread, then runs in a thread of
 * its own.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    /**
     * Runs the export in the background, as a task of the Tasks tab, once its checks pass and the
     * user picked its folder.
     */
    public static void run(ExportTask task) {
        if (task.prepare()) {
            // told wraps the export so its end is shown in a dialog. The written count, as a
            // string, and task::cancel are passed to Job.of as the record's progress text and
            // cancel hook.
            TaskRecord.start("Export", task.toString(), () -> TaskRecord.Job.of(told("Export", task::export),
                    () -> String.valueOf(task.getWritten()), task::cancel));
        }
    }

    /** Runs a task that opens a part of the window, with the busy cursor, and answers what it opened. */
    public static <T> T run(Supplier<T> task) {
        // This is a one-slot array because the lambda cannot assign a local. showWhile runs the
        // supplier synchronously on the calling thread, so the slot is filled by the time it
        // returns; an exception from the supplier propagates out.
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
            // With no list given, the connect command's own dialog runs, and whatever it leaves
            // selected is used as the hosts.
            command.execute();
            infos = command.getSelection();
        } else {
            // Every element is cast to ConnectionInfo, so any other type throws
            // ClassCastException.
            infos.forEach(host -> command.connect(AppWindow.getShell(), (ConnectionInfo) host));
        }
        // a connection that failed to open gets no shell: the request finds no open connection
        for (Object host : infos) {
            // The success and error callbacks do nothing, and the request is made for the
            // connection's id with a null database.
            IntelliShellOpener.openIntelliShell(tabs, ShellRequestBuilder.create(tab -> {}, error -> {})
                    .forDatabase(((ConnectionInfo) host).getId(), null), "openShell");
        }
    }

    /**
     * Opens the aggregation editor on the context's collection, with the busy cursor, and answers
     * it; with the context's autoExecute, its pipeline runs at once.
     */
    static AggregationEditor showAggregationEditor(ViewContext ctx) {
        CollectionTarget target = new CollectionTarget(ctx.getTargetConnection(), ctx.getDatabase(), ctx.getCollection(), null);
        AggregationEditor editor = run(() -> ctx.getAppWindow().openAggregationEditor(ctx.getSource(), target, null));
        // The pipeline runs after the busy cursor has ended, once the editor is on screen.
        if (ctx.isAutoExecute()) {
            editor.run();
        }
        return editor;
    }

    /** Opens the SQL tab on the context's database or collection, with the busy cursor, and answers it. */
    static SqlTabPanel showSqlTab(SqlTabContext ctx) {
        return run(() -> SqlTabPanel.create(ctx.getSource(), ctx.getAppWindow(), ctx.getConnection(), ctx.getDatabase(),
                ctx.getCollection()));
    }

    /** Runs a JSON import of a file the user picks into a collection of the task's database. */
    public static void runJsonImport(JsonImportTask task) {
        // The target is built from the task's connection, database and collection.
        // JsonDocumentSource::new turns the picked Path into the source.
        importFile("JSON Import", "*.json", new CollectionStatistics(task.connection(), task.database(),
                task.collection()), JsonDocumentSource::new);
    }

    /**
     * Runs a CSV import of a file the user picks into a collection of the database selected in the
     * tree, or else of the active collection tab's database.
     */
    public static void runCsvImport(Control dataSource) {
        importFile("CSV Import", "*.csv", targetOf(dataSource),
                file -> new CsvDocumentSource(new ExportSource(file), new CsvOptions()));
    }

    /**
     * Runs an import from another collection, picked among those of the open connections, into a
     * new collection of the tree's database (or the active collection tab's). The copy gets
     * the source's indexes, validator, collation and capped settings.
     */
    public static void runCollectionImport(Control dataSource) {
        Shell shell = AppWindow.getShell();
        CollectionStatistics target = targetOf(dataSource);
        // The same guard as in importFile: a connection and a database are both needed before any
        // dialog opens.
        if (target == null || target.connection == null || target.databaseName == null) {
            ErrorDialogs.showError(shell, "Collection Import", "Select the database or collection to import into.");
            return;
        }
        Set<CollectionEntry> items = new HashSet<>();
        // Collections are listed before the wizard opens: one listCollectionNames call for each
        // database of each open connection, on the calling thread.
        for (Connection connection : ConnectionManager.getInstance().getConnections()) {
            for (String database : connection.getDatabaseNames()) {
                connection.getDatabase(database).listCollectionNames()
                        .forEach(name -> items.add(new CollectionEntry(connection, database, name)));
            }
        }
        CollectionLoadWizard wizard = new CollectionLoadWizard("Collection Import", items);
        // Cancelling either the wizard or the name dialog returns here, and nothing is started.
        if (new PlainWizardDialog(shell, wizard).open() != Window.OK) {
            return;
        }
        CollectionEntry source = wizard.getSelectedCollection();
        InputDialog name = new InputDialog(shell, "Collection Import", "Import " + source + " into this new collection of "
                + target.databaseName + ":", source.collection(), text -> text.isBlank() ? "Give the collection's name." : null);
        if (name.open() != Window.OK) {
            return;
        }
        Connection connection = target.connection;
        String database = target.databaseName;
        // The name is trimmed, so " orders " is stored as "orders".
        String collection = name.getValue().trim();
        // The Callable defers TransferTaskFactory.create until startTransfer's job runs. The
        // locals above are captured so the lambda sees the values chosen now.
        startTransfer("Collection Import", source + " to " + database + "." + collection,
                () -> TransferTaskFactory.create(source.connection(), source.database(), source.collection(), connection,
                        database, collection, false, new ExportOptions(), true, true));
    }

    /** Runs an import of SQL tables; answers whether it was started. */
    public static boolean runSqlImport(SqlImportTask task) {
        EditorTabFolder folder = task.image().getFolder();
        // This opens an SqlImportTab in the image's folder instead of starting a transfer, which
        // is why the method always answers true.
        EditorTab tab = folder.newTab(task.image());
        tab.setShowClose(true);
        tab.setText("SQL Import");
        tab.setControl((Control) new SqlImportTab().createHandler(new ParamMap("parent", task.image(),
                "connection", task.connection(), "database", task.database(), "collection", task.collection())));
        folder.addTab(tab);
        return true;
    }

    /**
     * Runs mongorestore on an archive the user picks, into the server of the tree's selection (or
     * of the active collection tab); the collections keep the names they have in the archive.
     */
    public static void runBsonArchiveImport(Control dataSource) {
        CollectionStatistics target = targetOf(dataSource);
        Shell shell = AppWindow.getShell();
        // A null target becomes a null connection, so canRestore shows its error; this keeps
        // target.connection non-null further down.
        if (!canRestore(shell, "BSON Archive Import", target == null ? null : target.connection)) {
            return;
        }
        FileDialog files = new FileDialog(shell, SWT.OPEN);
        files.setText("BSON Archive Import");
        String path = files.open();
        // open returns null when the user cancels the dialog.
        if (path != null) {
            restore("BSON Archive Import", new File(path).getName(), target.connection, List.of("--archive=" + path));
        }
    }

    /**
     * Runs mongorestore on a folder the user picks: a dump folder (a folder a database), or the
     * folder of one database's BSON files, which goes into the folder's target database.
     */
    public static void runBsonFolderImport(AppWindow appWindow, ImportFolder folder, ImageLoader image) {
        Shell shell = AppWindow.getShell();
        if (!canRestore(shell, "BSON Folder Import", folder.path().getConnection())) {
            return;
        }
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText("BSON Folder Import");
        String path = dialog.open();
        if (path == null) {
            return;
        }
        List<String> args = new ArrayList<>(List.of("--dir=" + path));
        // listFiles answers null when the path is not a readable folder. --db is added only when
        // .bson files sit directly in the folder and the import folder names a database: with
        // orders.bson present and database "shop", the args are "--dir=<path>" and "--db=shop". A
        // dump of database subfolders gets --dir alone.
        File[] bson = new File(path).listFiles((dir, name) -> name.endsWith(".bson"));
        if (bson != null && bson.length > 0 && folder.path().getDatabase() != null) {
            args.add("--db=" + folder.path().getDatabase());
        }
        restore("BSON Folder Import", new File(path).getName(), folder.path().getConnection(), args);
    }

    /** Whether there is a server to restore into and mongorestore is set; when not, the user is told why. */
    private static boolean canRestore(Shell shell, String kind, Connection connection) {
        if (connection == null) {
            ErrorDialogs.showError(shell, kind, "Select the server to import into.");
            return false;
        }
        // An empty tool path means mongorestore has not been configured, so nothing is run.
        if (Preferences.getInstance().getToolPath("mongorestore").isEmpty()) {
            ErrorDialogs.showError(shell, kind, "No mongorestore is set.\n\nSet the path of mongorestore in the "
                    + "preferences (MongoDB tools).");
            return false;
        }
        return true;
    }

    /** Runs mongorestore with the arguments on the connection's server, as a task of the Tasks tab. */
    private static void restore(String kind, String name, Connection connection, List<String> args) {
        TaskRecord.start(kind, name, () -> told(kind, () -> {
            // The command is built inside the job, on the task's thread, from the connection's
            // info, and the extra arguments are appended after the tool's own.
            List<String> command = ExportTask.toolCommand("mongorestore", connection.getInfo());
            command.addAll(args);
            String last = ExportTask.runTool(command);
            // The refresh is queued only when runTool returns normally. runTool's answer becomes
            // both the job's result and the message told shows.
            refreshTree();
            return last;
        }));
    }

    /**
     * Asks for the SQL database and table, then migrates the table (with the tables that reference
     * it, as arrays) into a collection of the target's database, as a task of the Tasks tab; answers
     * whether it was started.
     */
    public static boolean runMigrationFromSql(AppWindow appWindow, CollectionTarget target, String database, ImageLoader image) {
        // Because && short-circuits, migrateFromSql, and with it the dialog, runs only when the
        // feature check passes.
        return AppInfo.checkFeature(AppWindow.getShell(), Feature.SQL_MIGRATION) && migrateFromSql(target, database);
    }

    /** The migration of {@link #runMigrationFromSql} once the licence grants it; answers whether it was started. */
    static boolean migrateFromSql(CollectionTarget target, String database) {
        String kind = "SQL to MongoDB Migration";
        if (target == null || target.getConnection() == null || database == null) {
            ErrorDialogs.showError(AppWindow.getShell(), kind, "Select the database to migrate into.");
            return false;
        }
        SqlMigrationDialog dialog = new SqlMigrationDialog(AppWindow.getShell());
        if (dialog.open() != Window.OK) {
            return false;
        }
        // The connector, collection and table come from the closed dialog. The table is read again
        // inside the Callable, when the job builds the transfer.
        SqlConnector sql = dialog.getConnector();
        String collection = dialog.getCollection();
        startTransfer(kind, dialog.getTable() + " to " + database + "." + collection, () -> {
            DatabaseConnection connection = sql.attach();
            // attach and detach bracket only the building of the plan; detach runs in the finally
            // block even when QueryPlan.ofTable throws.
            try {
                QueryPlan plan = QueryPlan.ofTable(connection, dialog.getTable());
                return new TransferTask(new SqlNodeExecutor(sql, plan, new QueryOptions()),
                        new CollectionImportTarget(target.getConnection(), database, collection));
            } finally {
                sql.detach();
            }
        });
        return true;
    }

    /** Opens the migration of the connection's collections to SQL tables; answers whether it opened. */
    public static boolean runMigrationToSql(AppWindow appWindow, Connection connection, List<?> tablesInfo, ImageLoader image) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), Feature.SQL_MIGRATION)) {
            return false;
        }
        if (tablesInfo.isEmpty()) {
            ErrorDialogs.showError(AppWindow.getShell(), "MongoDB to SQL Migration", "Select the collections to migrate in the tree.");
            return false;
        }
        List<ExportItem> items = new ArrayList<>();
        for (Object info : tablesInfo) {
            // Every element must be a Pair of database name and collection name; any other type
            // throws ClassCastException.
            Pair<?, ?> names = (Pair<?, ?>) info;
            items.add(new CollectionExportItem(connection, (String) names.getFirst(), (String) names.getSecond()));
        }
        run(new ExportTask(appWindow, items, ExportFormat.SQL, "MongoDB to SQL Migration", image));
        return true;
    }

    /** Opens Data Compare and Sync on the node's collection; answers whether it opened. */
    public static boolean runDcs(AppWindow appWindow, Connection connection, StatsNode node, ImageLoader image) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), Feature.COMPARE_AND_SYNC)) {
            return false;
        }
        // Only collection nodes qualify; views, buckets and other nodes answer false without any
        // message.
        if (!(node instanceof t3.utils.tree.CollectionNode)) {
            return false;
        }
        // A null answer from CompareTab.open means no tab was opened.
        return CompareTab.open(appWindow, node.getConnection(), node.getDatabaseName(), node.getName()) != null;
    }

    /** Opens Reschema on the collection; answers whether it opened. */
    public static boolean runReschema(Connection connection, String database, String collection, ImageLoader image) {
        // notBuilt always answers false, so this method never answers true; it only shows the
        // licence or unavailability message.
        return AppInfo.checkFeature(AppWindow.getShell(), Feature.RESCHEMA) && notBuilt(ExportFeature.RESCHEMA);
    }

    /**
     * The tree's selection when it names a database, or else the collection of a collection tab;
     * null when neither does.
     */
    private static CollectionStatistics targetOf(Control dataSource) {
        CollectionStatistics selected = AppWindow.getInstance().getNavigator().getConnectionTree().getSelectionInfo();
        // The tree selection wins. A collection tab is used only when the tree names no database,
        // and a non-CollectionItem control yields the tree selection, even when that is null.
        if ((selected == null || selected.databaseName == null) && dataSource instanceof CollectionItem item) {
            return new CollectionStatistics(item.getConnection(), item.getDatabaseName(), item.getCollectionName());
        }
        return selected;
    }

    /**
     * Asks for the file and the target collection (by default the file's name), then imports the
     * file's documents into it as a task of the Tasks tab.
     */
    private static void importFile(String kind, String extension, CollectionStatistics target,
            FailableFunction<Path, DocumentSource, IOException> source) {
        Shell shell = AppWindow.getShell();
        if (target == null || target.connection == null || target.databaseName == null) {
            ErrorDialogs.showError(shell, kind, "Select the database or collection to import into.");
            return;
        }
        FileDialog files = new FileDialog(shell, SWT.OPEN);
        files.setText(kind);
        // The "*" filter after the typed extension still lets the user pick files with other
        // names.
        files.setFilterExtensions(new String[] {extension, "*"});
        String path = files.open();
        if (path == null) {
            return;
        }
        // The suggested name is the file's base name: "/data/orders.json" offers "orders".
        InputDialog name = new InputDialog(shell, kind, "Import " + new File(path).getName() + " into this collection of "
                + target.databaseName + ":", FilenameUtils.getBaseName(path),
                text -> text.isBlank() ? "Give the collection's name." : null);
        if (name.open() != Window.OK) {
            return;
        }
        Connection connection = target.connection;
        String database = target.databaseName;
        String collection = name.getValue().trim();
        startTransfer(kind, new File(path).getName() + " to " + database + "." + collection,
                () -> new TransferTask(source.apply(Path.of(path)), new CollectionImportTarget(connection, database, collection)));
    }

    /**
     * Runs transfers as a task of the Tasks tab: each run makes a new transfer, which reports its
     * end to the user and refreshes the tree.
     */
    private static void startTransfer(String kind, String name, Callable<TransferTask> transfer) {
        // TaskRecord.start gets a supplier that builds the transfer, so transfer.call(), such as a
        // factory call or an SQL attach, runs there. The progress text is "" before the transfer
        // starts and "transferred/total" after, for example "500/2000"; a negative total, such as
        // -1, shows just "500".
        TaskRecord.start(kind, name, () -> {
            TransferTask task = transfer.call();
            TaskRecord.Job job = told(kind, () -> {
                String message = runTransfer(task);
                // The tree is refreshed only after a successful transfer; a failure or cancel
                // skips it.
                refreshTree();
                return message;
            });
            return TaskRecord.Job.of(job, () -> !task.isStarted() ? "" : task.getTransferredSize()
                    + (task.getTotalSize() >= 0 ? "/" + task.getTotalSize() : ""), task::cancel);
        });
    }

    /**
     * Runs the transfer here and answers what its target tells.
     *
     * @throws CancellationException when it was cancelled; its error when it failed
     */
    public static String runTransfer(TransferTask task) throws Exception {
        // One-slot arrays let the anonymous callback hand its values back to this method.
        Throwable[] error = new Throwable[1];
        String[] result = new String[1];
        task.setCallback(new TransferCallback() {
            @Override
            public void onStart(TransferProgress progress) {
                result[0] = progress.getResultMessage();
            }

            @Override
            public void onFinish(TransferProgress progress) {
                result[0] = null;
            }

            @Override
            public void onError(TransferProgress progress, Throwable e) {
                // Only the last error reported is kept.
                error[0] = e;
            }
        });
        task.run();
        if (error[0] != null) {
            // Any Throwable that is not an Exception, such as an Error, is wrapped so it fits the
            // throws clause.
            throw error[0] instanceof Exception e ? e : new Exception(error[0]);
        }
        // Any null result after run, whether left by onFinish or caused by onStart never being
        // called, is reported as a cancellation.
        if (result[0] == null) {
            throw new CancellationException("Cancelled");
        }
        return result[0];
    }

    /** Reads the connection tree again, for the collections an import made. */
    private static void refreshTree() {
        // The refresh is posted through asyncExec because the callers are task jobs running off
        // the UI thread.
        DisplayUtils.asyncExec(AppWindow.getShell(), () -> AppWindow.getInstance().getNavigator().getConnectionTree().refreshAll(false));
    }

    /** A job that also tells the user, in a dialog, how it ended. */
    private static TaskRecord.Job told(String kind, TaskRecord.Job job) {
        // The shell is looked up when the job runs. On success, an info dialog shows the job's
        // message; a cancellation is rethrown without any dialog; any other exception is shown and
        // then rethrown, so the task record still sees the failure. Both dialogs are posted with
        // asyncExec.
        return () -> {
            Shell shell = AppWindow.getShell();
            try {
                String message = job.call();
                DisplayUtils.asyncExec(shell, () -> ErrorDialogs.showInfo(shell, kind, message));
                return message;
            } catch (CancellationException e) {
                throw e;
            } catch (Exception e) {
                DisplayUtils.asyncExec(shell, () -> ErrorDialogs.showError(shell, kind, kind + " failed.", e));
                throw e;
            }
        };
    }

    /** The feature's tool is not in this build: the user is told so, and nothing is started. */
    private static boolean notBuilt(ExportFeature feature) {
        AppWindow.getInstance().showUnavailable(feature);
        return false;
    }
}
