package eldanex.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;


import app.utils.document.DocumentNode2;
import t3.utils.AppInfo;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.docsource.IteratorDocumentSource;
import t3.utils.export.ExportOptions;
import t3.utils.export.csv.CsvExportWriter;
import t3.utils.export.excel.ExcelExportWriter;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.items.CollectionExportItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.FindQueryItem;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.jobs.transfer.target.CollectionTarget;
import t3.utils.prefs.Preferences;
import t3.utils.sqlexport.SqlCollectionExport;
import t3.utils.sqlexport.SqlTargetDialog;
import t3.utils.transfer.DocumentConverter;
import t3.utils.transfer.TransferTask;
import t3.utils.transfer.TransferTaskFactory;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * Exports collections into a folder the user picks: as JSON files, one a collection named
 * "database.collection.json" with one document a line in relaxed extended JSON, as CSV files
 * ("database.collection.csv", see {@link CsvExportWriter}), as Excel workbooks
 * ("database.collection.xlsx"), or with the mongodump tool set in the preferences; or into SQL tables
 * ({@link SqlCollectionExport}) of a database, or as a SQL script. {@link TaskRunner} prepares it on the UI thread, then runs
 * it in the background as a task of the Tasks tab; the outcome is shown in a dialog.
 */
public class ExportTask {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final List<ExportItem> items;
    private final ExportFormat format;
    private final String source;
    private final Shell shell;
    private File folder;
    private SqlTargetDialog sql;
    private Path script;
    private String targetDatabase;
    private volatile long written;
    private volatile boolean cancelled;

    /**
     * @param source where the export was started from, for the log
     * @param tab the tab area whose shell the dialogs open on
     */
    public ExportTask(AppWindow appWindow, List<ExportItem> items, ExportFormat format, String source, ImageLoader tab) {
        this.items = items;
        this.format = format;
        this.source = source;
        this.shell = tab.getShell();
    }

    /**
     * Checks that the licence grants the format and that mongodump is set when it is used, then
     * asks for the folder (for a copy into other collections, for their database). Runs on the UI
     * thread.
     *
     * @return Whether the export can run: false when a check fails or the user cancels.
     */
    boolean prepare() {
        if (format.getAppFeature() != null && !AppInfo.checkFeature(shell, format.getAppFeature())) {
            return false;
        }
        if (format == ExportFormat.SQL) {
            return prepareSql();
        }
        if (format == ExportFormat.COLLECTION) {
            InputDialog database = new InputDialog(shell, "Export", "Copy " + items.size()
                    + (items.size() == 1 ? " collection" : " collections") + " into this database of the same server:",
                    "", text -> text.isBlank() ? "Give the database's name." : null);
            targetDatabase = database.open() == Window.OK ? database.getValue().trim() : null;
            return targetDatabase != null;
        }
        if (format == ExportFormat.MONGODUMP && Preferences.getInstance().getToolPath("mongodump").isEmpty()) {
            ErrorDialogs.showError(shell, "Export", "No mongodump is set.\n\nSet the path of mongodump in the "
                    + "preferences (MongoDB tools), or export as JSON.");
            return false;
        }
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText("Export");
        dialog.setMessage("Choose the folder to export " + items.size()
                + (items.size() == 1 ? " collection" : " collections") + " to");
        String path = dialog.open();
        if (path == null) {
            return false;
        }
        folder = new File(path);
        return true;
    }

    /** Asks for the SQL database, or (with no URL given) for the SQL script file to write. */
    private boolean prepareSql() {
        sql = new SqlTargetDialog(shell);
        if (sql.open() != Window.OK) {
            return false;
        }
        if (sql.getConnector().getUrl() != null) {
            return true;
        }
        FileDialog file = new FileDialog(shell, SWT.SAVE);
        file.setText("SQL Export");
        file.setFileName("export.sql");
        String path = file.open();
        script = path == null ? null : Path.of(path);
        return script != null;
    }

    /** The format and the collections, as the Tasks tab names the export. */
    @Override
    public String toString() {
        return format.getDescriptionTitle() + ": " + items.stream().map(i -> i.getDatabaseName() + "." + i.getCollectionName())
                .collect(Collectors.joining(", "));
    }

    /** Exports every item in turn and tells what was written; the first failure stops the export. */
    String export() throws Exception {
        Logger.info("Exporting {} collections as {} to {} (from {})", items.size(), format, folder, source);
        written = 0;
        cancelled = false;
        long documents = 0;
        for (ExportItem item : items) {
            if (format == ExportFormat.MONGODUMP) {
                dump(item);
            } else if (format == ExportFormat.COLLECTION) {
                copy(item, targetDatabase);
            } else if (format == ExportFormat.SQL) {
                documents += SqlCollectionExport.export(item.documents(), item.getCollectionName(), sql.getConnector(),
                        sql.getDropMode(), script, this::documentWritten);
            } else {
                documents += write(item, format, folder, this::documentWritten);
            }
        }
        if (format == ExportFormat.COLLECTION) {
            return "Copied " + items.size() + " collections into " + targetDatabase + ".";
        }
        if (format == ExportFormat.SQL) {
            return "Exported " + documents + " documents of " + items.size() + " collections to "
                    + (script != null ? script : sql.getConnector().getDialect() + " tables") + ".";
        }
        return format == ExportFormat.MONGODUMP
                ? "mongodump wrote " + items.size() + " collections to " + folder + "."
                : "Exported " + documents + " documents of " + items.size() + " collections to " + folder + ".";
    }

    /** Counts a document written to a file; once the export is cancelled, stops it instead. */
    private void documentWritten() {
        if (cancelled) {
            throw new CancellationException("Cancelled");
        }
        written++;
    }

    /** The documents written to files so far by the running export. */
    long getWritten() {
        return written;
    }

    /** Stops the running export before its next document is written to a file. */
    void cancel() {
        cancelled = true;
    }

    /**
     * Writes the item's documents into the folder, in the file "database.collection" with the
     * format's extension.
     *
     * @param onDocument run as each document is written
     * @return the number of documents written
     */
    static long write(ExportItem item, ExportFormat format, File folder, Runnable onDocument) throws IOException {
        String name = item.getDatabaseName() + "." + item.getCollectionName();
        if (format == ExportFormat.CSV) {
            return CsvExportWriter.write(item.documents(), new File(folder, name + ".csv").toPath(), new CsvOptions(), onDocument);
        }
        if (format == ExportFormat.EXCEL) {
            return ExcelExportWriter.write(item.documents(), new File(folder, name + ".xlsx").toPath(), item.getCollectionName(),
                    onDocument);
        }
        long count = 0;
        try (Writer writer = Files.newBufferedWriter(new File(folder, name + ".json").toPath(), StandardCharsets.UTF_8)) {
            for (Document document : item.documents()) {
                writer.write(document.toJson(JSON));
                writer.write('\n');
                onDocument.run();
                count++;
            }
        }
        return count;
    }

    /**
     * Copies the item into a collection of the same name in the target database of its server: a
     * whole collection with its indexes, validator, collation and capped settings; a query's
     * result or given documents as they are.
     */
    static String copy(ExportItem item, String targetDatabase) throws Exception {
        Connection connection = item.getConnection();
        if (item.getClass() == ExportItem.class || item instanceof CollectionExportItem) {
            return TaskRunner.runTransfer(TransferTaskFactory.create(connection, item.getDatabaseName(), item.getCollectionName(),
                    connection, targetDatabase, item.getCollectionName(), false, new ExportOptions(), true, true));
        }
        Iterator<DocumentNode2> documents = StreamSupport.stream(item.documents().spliterator(), false)
                .map(DocumentConverter::convert).iterator();
        return TaskRunner.runTransfer(new TransferTask(new IteratorDocumentSource(documents),
                new CollectionTarget(connection, targetDatabase, item.getCollectionName(), null)));
    }

    /** Runs mongodump for the collection into the folder; its output goes to the log. */
    private void dump(ExportItem item) throws IOException, InterruptedException {
        List<String> command = toolCommand("mongodump", item.getConnection().getInfo());
        command.addAll(List.of("--db=" + item.getDatabaseName(), "--collection=" + item.getCollectionName(),
                "--out=" + folder.getAbsolutePath()));
        if (item instanceof FindQueryItem query) {
            command.add("--query=" + query.getFilter());
        }
        runTool(command);
    }

    /**
     * The command that starts the MongoDB tool set in the preferences on the connection's server:
     * its path, the URI, the password and the TLS files.
     */
    static List<String> toolCommand(String tool, ConnectionInfo info) {
        List<String> command = new ArrayList<>(List.of(Preferences.getInstance().getToolPath(tool),
                "--uri=" + info.getUriWithUsername()));
        if (info.hasPassword()) {
            command.add("--password=" + new String(info.getPassword()));
        }
        if (info.getTlsCaFile() != null) {
            command.add("--sslCAFile=" + info.getTlsCaFile());
        }
        if (info.getTlsClientCertFile() != null) {
            command.add("--sslPEMKeyFile=" + info.getTlsClientCertFile());
        }
        if (info.isTlsAllowInvalid()) {
            command.add("--tlsInsecure");
        }
        return command;
    }

    /**
     * Runs the tool's command to its end, its output going to the log.
     *
     * @return the tool's last line of output
     * @throws IOException when it cannot start or ends with an error
     */
    static String runTool(List<String> command) throws IOException, InterruptedException {
        String tool = new File(command.get(0)).getName();
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String last = "";
        try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = output.readLine(); line != null; line = output.readLine()) {
                Logger.info("{}: {}", tool, line);
                last = line;
            }
        }
        int exit = process.waitFor();
        if (exit != 0) {
            throw new IOException(tool + " ended with code " + exit + ": " + last);
        }
        return last;
    }
}
