/*
 * Reads every namespace's change list from ChangeHistory into rows, one Row per change, and fills
 * the type list with the distinct operation names. applySelection rebuilds the table from rows for
 * the chosen types; deleteSelected moves rows into deleted and reruns the current filter. Nothing
 * leaves the store until saveSettings deletes the pending rows namespace by namespace.
 * reloadSettings rereads the store and drops any pending deletions.
 */
package t3.utils.gui.preferences.widgets;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.secure.store.StoreException;
import t3.core.history.ChangeHistory;
import t3.core.history.ChangeHistory.Change;
import t3.utils.gui.license.SectionPage;

/**
 * The Collection History page: the changes recorded in the history of every collection, shown for
 * the operation types selected in the type list (all when none is). Delete Selected takes the
 * selected changes off the page; Apply or OK takes them out of the history, Reset brings them back.
 */
public class CollectionHistoryPanel extends SectionPage {

    /**
     * A 24-hour, zero-padded pattern, so 9:05:07 in the evening shows as 21:05:07 after the
     * year-month-day date.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A change with the collection it belongs to. */
    private record Row(String namespace, Change change) {
    }

    List typeList;
    private Table table;
    /**
     * rows is what the table is built from; deleted holds rows taken off the page that are still
     * in the store until it is saved.
     */
    private final java.util.List<Row> rows = new ArrayList<>();
    private final java.util.List<Row> deleted = new ArrayList<>();
    /**
     * The last filter applied, kept so that deleteSelected can redraw with the same operation
     * types.
     */
    private java.util.List<String> shownTypes = java.util.List.of();

    public CollectionHistoryPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        Label title = new Label(content, SWT.NONE);
        title.setText("Operation types:");
        addSearchEntry(() -> new Pair<>("collection history changes", title));
        Button delete = new Button(content, SWT.PUSH);
        delete.setText("Delete Selected");
        delete.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        delete.addSelectionListener(new ButtonActionListener(this));
        typeList = new List(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        typeList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        typeList.addSelectionListener(new RefreshSelectionListener(this));
        table = new Table(content, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String name : new String[] {"Collection", "Document", "Time", "Operation", "Before", "After"}) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(name);
            column.setWidth(120);
        }
        reloadSettings();
    }

    /** Shows only the changes of the given operation types; all of them for none. */
    void applySelection(String[] types) {
        shownTypes = Arrays.asList(types);
        table.removeAll();
        for (Row row : rows) {
            // Operation names must match exactly, case included.
            if (shownTypes.isEmpty() || shownTypes.contains(row.change().operation())) {
                Change change = row.change();
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(new String[] {row.namespace(), change.documentKey(), TIME.format(change.time()),
                    change.operation(), change.before(), change.after()});
                // Each item carries its Row, so deleteSelected can map a selected line back to its
                // change and its collection.
                item.setData(row);
            }
        }
    }

    /** Takes the selected changes off the page, to be deleted from the history when it is saved. */
    void deleteSelected() {
        for (TableItem item : table.getSelection()) {
            // List.remove(Object) compares by equals, which for a record means namespace and
            // change; the first matching row is removed.
            rows.remove(item.getData());
            deleted.add((Row) item.getData());
        }
        applySelection(shownTypes.toArray(new String[0]));
    }

    @Override
    public void saveSettings() {
        Map<String, java.util.List<Change>> byNamespace = new LinkedHashMap<>();
        // Groups the pending rows by namespace, in the order each namespace's first row was
        // deleted, so each collection gets one delete call with all of its changes.
        deleted.forEach(row -> byNamespace.computeIfAbsent(row.namespace(), n -> new ArrayList<>()).add(row.change()));
        try {
            for (Map.Entry<String, java.util.List<Change>> entry : byNamespace.entrySet()) {
                ChangeHistory.getInstance().delete(entry.getKey(), entry.getValue());
            }
            // Cleared only when every namespace's delete succeeded; after a StoreException the
            // whole list stays pending and the error is logged.
            deleted.clear();
        } catch (StoreException e) {
            Logger.error(e, "Deleting changes from the collection history failed");
        }
    }

    @Override
    protected void reloadSettings() {
        // Dropping deleted here is how Reset brings removed changes back: they were never taken
        // out of the store.
        rows.clear();
        deleted.clear();
        try {
            ChangeHistory history = ChangeHistory.getInstance();
            for (String namespace : history.namespaces()) {
                history.list(namespace).forEach(change -> rows.add(new Row(namespace, change)));
            }
        } catch (StoreException e) {
            Logger.error(e, "Reading the collection history failed");
        }
        // The TreeSet removes duplicate operation names and sorts them, so the list shows each
        // type once, in natural String order.
        TreeSet<String> types = new TreeSet<>();
        rows.forEach(row -> types.add(row.change().operation()));
        typeList.setItems(types.toArray(new String[0]));
        // Redraws with no filter, so after a reload every change shows.
        applySelection(new String[0]);
    }
}
