/*
 * Builds a two-column tab from one command answer. open reuses a tab with the same key, or else
 * creates it with a placeholder row, reads the Document on a NamedThread, and posts the finished
 * rows back to the UI thread. rows flattens the answer: addFields and add walk it recursively, and
 * format renders each leaf. run and connectTo let a reader target either the connection itself or
 * one of its servers. For a single server, connectTo builds a direct-connection URI from the
 * connection's own URI, and run opens and closes that connection for every command.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.ByteFormatter;
import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.config.ConnectionConfig;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;

/**
 * A tab of figures read from the server, such as the answer of collStats, dbStats, serverStatus
 * or buildInfo, as a table of names and values. Nested documents give dotted names; sizes are
 * shown in B, KB, MB and so on, other whole numbers with thousands separators. The figures are
 * read in the background; opening the same figures again selects their tab.
 */
final class StatisticsTab {

    private StatisticsTab() {
    }

    /**
     * Opens the tab, or selects it when it is open, and fills it with the document the reader
     * gives, or with the error it throws.
     */
    static void open(AppWindow window, String key, String title, Supplier<Document> reader) {
        EditorTabFolder folder = window.tabFolder();
        // The key is what makes a second open of the same figures select the existing tab instead
        // of adding a duplicate.
        EditorTab open = folder.findTab(key);
        if (open != null) {
            folder.selectTab(open);
            return;
        }
        EditorTab tab = new EditorTab(window.getActiveTab(), SWT.CLOSE);
        tab.setText(title);
        tab.setKey(key);
        Table table = new Table(window.getActiveTab(), SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        new TableColumn(table, SWT.LEFT).setText("Name");
        new TableColumn(table, SWT.LEFT).setText("Value");
        // This placeholder row stays until the background read ends, when show replaces it with
        // the real rows or the error row.
        show(table, List.<String[]>of(new String[] {"Reading...", ""}));
        tab.setControl(table);
        folder.selectTab(tab);
        // The Display is taken here on the UI thread, because the worker thread must not touch the
        // table directly and can only post work through asyncExec.
        Display display = table.getDisplay();
        new NamedThread(() -> {
            List<String[]> rows;
            try {
                rows = rows(reader.get());
            } catch (RuntimeException e) {
                Logger.warn(e, "Reading {} failed", title);
                // Only a RuntimeException becomes the single Error row. String.valueOf shows a
                // null message as the text "null".
                rows = List.<String[]>of(new String[] {"Error", String.valueOf(e.getMessage())});
            }
            // This is an effectively final copy for the lambda, since rows is assigned in both
            // branches above.
            List<String[]> shown = rows;
            display.asyncExec(() -> {
                // The user may close the tab before the read ends; updating a disposed table would
                // throw, so the rows are dropped instead.
                if (!table.isDisposed()) {
                    show(table, shown);
                }
            });
        }, "read-" + title).start();
    }

    /**
     * Clears every row, adds one TableItem per array (name in column 0, value in column 1), then
     * packs both columns to their widest text.
     */
    private static void show(Table table, List<String[]> rows) {
        table.removeAll();
        for (String[] row : rows) {
            new TableItem(table, SWT.NONE).setText(row);
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
    }

    /**
     * Runs the command on the connection's database, or on one server of the connection when
     * server is set.
     */
    static Document run(Connection connection, ConnectionConfig server, String database, Document command) {
        // With no server, the command goes over the shared connection, which is left open.
        if (server == null) {
            return connection.getDatabase(database).runCommand(command);
        }
        // A fresh connection is made for every call and closed in the finally block, even when the
        // command throws.
        Connection direct = connectTo(connection, server);
        try {
            return direct.getDatabase(database).runCommand(command);
        } finally {
            direct.close();
        }
    }

    /**
     * Opens a new connection straight to one server of the connection (a replica set member, a
     * mongos), with the connection's settings and credentials. The caller closes it.
     *
     * @throws IllegalStateException when the server cannot be reached
     */
    static Connection connectTo(Connection connection, ConnectionConfig server) {
        ConnectionInfo info = connection.getInfo();
        String uri = info.getUriWithUsername();
        boolean srv = uri.startsWith("mongodb+srv://");
        // [user@]hosts[/database][?options]
        String rest = uri.substring(uri.indexOf("://") + 3);
        // hostsEnd is the first '/' or '?', or the end of the string when there is neither. For
        // example, in "u:p@h1:27017,h2:27017/admin?replicaSet=rs" it is the index of "/admin".
        int hostsEnd = rest.length();
        for (char end : new char[] {'/', '?'}) {
            if (rest.indexOf(end) >= 0) {
                hostsEnd = Math.min(hostsEnd, rest.indexOf(end));
            }
        }
        // Keeps the credentials with their '@', such as "u:p@". When there is no '@' before
        // hostsEnd, -1 + 1 gives an empty prefix.
        String user = rest.substring(0, rest.lastIndexOf('@', hostsEnd) + 1);
        String tail = rest.substring(hostsEnd);
        // "/admin?replicaSet=rs" becomes "/admin?replicaSet=rs&directConnection=true". An empty
        // tail becomes "/?directConnection=true", and "?x=1" becomes
        // "/?x=1&directConnection=true".
        tail = (tail.startsWith("/") ? tail : "/" + tail) + (tail.contains("?") ? "&" : "?") + "directConnection=true"
                + (srv ? "&tls=true" : "");
        // The name and URI are set on the copy, so the saved connection's own info keeps its host
        // list.
        ConnectionInfo direct = (ConnectionInfo) info.copy();
        direct.setName(info.getDisplayName() + " (" + server.getDisplayName() + ")");
        // The whole host list is replaced by the one server's host:port, with the credentials and
        // options kept.
        direct.setUri("mongodb://" + user + server.getHost() + ":" + server.getPort() + tail);
        Connection one = new Connection(direct);
        try {
            one.connect();
        } catch (ConnectionException e) {
            // Wrapping the exception as unchecked lets Supplier readers throw it, and open's catch
            // then shows its message as the Error row.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return one;
    }

    /**
     * @return The names and values of the answer, leaving out the "ok" of each command and the
     * server's own reply fields ($clusterTime, operationTime).
     */
    static List<String[]> rows(Document answer) {
        List<String[]> rows = new ArrayList<>();
        addFields(rows, "", answer);
        return rows;
    }

    private static void addFields(List<String[]> rows, String prefix, Document document) {
        document.forEach((key, value) -> {
            // The filter runs at every depth, because nested documents come back through
            // addFields. It drops "ok", every key starting with "$" such as $clusterTime, and
            // operationTime.
            if (!key.equals("ok") && !key.startsWith("$") && !key.equals("operationTime")) {
                add(rows, prefix + key, value);
            }
        });
    }

    private static void add(List<String[]> rows, String name, Object value) {
        // A nested document extends the prefix: {"wiredTiger": {"cache": {...}}} yields names like
        // "wiredTiger.cache.x".
        if (value instanceof Document document) {
            addFields(rows, name + ".", document);
        } else if (value instanceof List<?> list && list.stream().anyMatch(Document.class::isInstance)) {
            for (int i = 0; i < list.size(); i++) {
                add(rows, name + "." + i, list.get(i));
            }
        } else if (value instanceof List<?> list) {
            // A list with no documents collapses into one row, with its elements joined by ", ".
            rows.add(new String[] {name, list.stream().map(String::valueOf).collect(Collectors.joining(", "))});
        } else {
            rows.add(new String[] {name, format(name, value)});
        }
    }

    private static String format(String name, Object value) {
        // The test is on the whole dotted name, so "indexSizes._id_" and "avgObjSize" are both
        // shown through ByteFormatter.
        if (value instanceof Number number && name.toLowerCase(Locale.ROOT).contains("size")) {
            return ByteFormatter.format(number.longValue());
        }
        // Integers, and doubles with no fraction, get grouping separators: 1234567.0 becomes
        // "1,234,567", while 2.5 falls through to "2.5". The separator comes from the default
        // locale.
        if (value instanceof Number number && (!(value instanceof Double) || number.doubleValue() % 1 == 0)) {
            return String.format("%,d", number.longValue());
        }
        return String.valueOf(value);
    }
}
