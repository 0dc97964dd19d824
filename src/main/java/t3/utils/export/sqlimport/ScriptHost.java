/*
 * Builds the SQL import tab and drives it from choosing a source to running the import. The user
 * picks a SQL connection and then a table; setSourceTable reads the table's columns into a
 * FieldList shown in a check table, where fields can be renamed and retyped. Each mapping change
 * calls updateFieldMappings, which refreshes the table and summary and starts a background preview
 * through performAction. plan builds the same query plan for the preview and for runImport, which
 * writes to the target collection, through a masking endpoint when the masking unit masks
 * anything. The helpers given this host read and change its package-visible state: settings,
 * fields, the connections and the viewer.
 */
package t3.utils.export.sqlimport;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.pmw.tinylog.Logger;

import eldanex.gui.TaskRunner;
import t3.datamasking.MaskingLimitGuard;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedTransferFactory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.al.ChildrenNode;
import t3.utils.al.ExpressionNode;
import t3.utils.al.ExpressionNode.SourceColumn;
import t3.utils.al.JoinSpec;
import t3.utils.al.Node2;
import t3.utils.al.QueryPlan;
import t3.utils.al.RelationNode;
import t3.utils.al.TableDataset;
import t3.utils.al.exec.SqlNodeExecutor;
import t3.utils.docsource.DocumentReader;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.importexport.pipeline.target.CollectionImportTarget;
import t3.utils.importexport.pipeline.target.TransferEndpoint;
import t3.utils.transfer.TransferTask;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.veltavio.connector.SqlConnector;
import t3.veltavio.model.TableSchema;

/**
 * The SQL import tab: the source SQL connection and table, the mapping of its columns to fields,
 * a preview of sample documents, the target summary and the run of the import into the target
 * collection.
 */
public class ScriptHost extends Composite implements NavigationHandler {

    /** How many rows the preview reads. */
    private static final int PREVIEW_ROWS = 10;

    /**
     * Returned by getState for navigation.
     */
    final SqlImportTab state;
    /**
     * Shared with the helper listeners and providers; it holds the source, target, options and
     * masking unit.
     */
    final SqlImportSettings settings = new SqlImportSettings();
    /** Field name errors of the last preview, by field name. */
    final Map<String, String> fieldErrors = new ConcurrentHashMap<>();
    /**
     * Null until a connection is chosen; the preview and setSourceTable need it.
     */
    SqlConnector sourceConnection;
    /**
     * The target connection, taken from the constructor's parameters.
     */
    t3.utils.connman.Connection targetConnection;
    /**
     * Its input is the current FieldList, or null while no table is chosen.
     */
    final CheckboxTableViewer fieldsViewer;
    /**
     * Package-visible so the preview callback and helpers can write results to it.
     */
    final PreviewPanel previewPanel;
    private final Label source;
    private final Label summary;
    /**
     * Null until a table has been read; plan() and runImport depend on this.
     */
    private FieldList fields;

    /**
     * @param params "parent" (the composite), the target's "connection", "database" and
     *        "collection"
     */
    ScriptHost(SqlImportTab state, ParamMap params) {
        // The "parent" parameter must be a Composite, or the cast throws.
        super((Composite) params.get("parent"), SWT.NONE);
        this.state = state;
        targetConnection = (t3.utils.connman.Connection) params.get("connection");
        settings.targetDatabase = (String) params.get("database");
        settings.targetCollection = (String) params.get("collection");
        // Five grid columns hold the first row: three buttons, the nesting check box and the
        // source label. The table and preview below span all five.
        setLayout(new GridLayout(5, false));

        // Both helpers get this host, and their methods act on its state.
        HostActions connections = new HostActions(this);
        SymbolDisplayPart tables = new SymbolDisplayPart(this);
        button("SQL Connection...").addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> connections.onChooseConnection()));
        button("Table...").addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> tables.selectTable()));
        button("Clear").addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> tables.clearTable()));
        // The check box starts from the current option, so it matches what the preview and import
        // use.
        Button nested = new Button(this, SWT.CHECK);
        nested.setText("Dotted names make nested documents");
        nested.setSelection(settings.getOptions().getAllowSubDocuments());
        nested.addSelectionListener(new CheckboxToggleListener(this, nested));
        source = new Label(this, SWT.NONE);
        source.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        fieldsViewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION);
        Table table = fieldsViewer.getTable();
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        ColumnViewerToolTipSupport.enableFor(fieldsViewer);
        fieldsViewer.setContentProvider(new ItemContentProvider());
        fieldsViewer.setCheckStateProvider(new MapReduceEditor(this));
        // A check change updates the item, rebuilds the preview and tells the tab that the state
        // changed.
        fieldsViewer.addCheckStateListener(e -> {
            if (e.getElement() instanceof ItemType item) {
                item.setChecked(e.getChecked());
                updateFieldMappings();
                fireStateChanged();
            }
        });
        // Shows the source column's label, which plan() also uses as the SQL column name.
        column("Column", new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ListItem) element).getLabel();
            }
        });
        column("Field", new DuplicateLabelProvider(this)).setEditingSupport(new NameEditingSupport(this, fieldsViewer));
        column("Type", new FieldTypeLabelProvider()).setEditingSupport(new TypeEditingSupport(this, fieldsViewer));
        column("Key", new PrimaryKeyLabelProvider());
        column("References", new ReferenceLabelProvider());

        previewPanel = new PreviewPanel(this);
        previewPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        previewPanel.text.addMouseListener(new ActionClickListener(this));
        summary = new Label(this, SWT.WRAP);
        summary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        button("Data Masking...").addSelectionListener(new MaskingStartListener(this));
        button("Import").addSelectionListener(new RunSelectionListener(this));
        updateSummary();
    }

    /**
     * Buttons are added to this composite in call order, so the order of calls decides their place
     * in the grid.
     */
    private Button button(String text) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        return button;
    }

    private TableViewerColumn column(String title, ColumnLabelProvider labels) {
        TableViewerColumn column = new TableViewerColumn(fieldsViewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(150);
        column.setLabelProvider(labels);
        return column;
    }

    @Override
    public SqlImportTab getState() {
        return state;
    }

    /**
     * An open() result of 0 is OK. The old table is cleared because its columns belong to the
     * previous connection.
     */
    void chooseSourceConnection() {
        SqlConnectionDialog dialog = new SqlConnectionDialog(getShell());
        if (dialog.open() == 0) {
            sourceConnection = dialog.connector;
            clearSourceTable();
        }
    }

    void resetSourceConnection() {
        sourceConnection = null;
        clearSourceTable();
    }

    /** Reads the table's columns and shows them, each mapped to a field of its name. */
    void setSourceTable(String catalog, String schema, String name) {
        // Settings change only after the columns are read, so a failure keeps the previous table
        // and mapping. The finally block detaches even on that early return.
        try {
            Connection jdbc = sourceConnection.attach().getMetaData().getConnection();
            fields = FieldList.fromSpec(TableSchema.read(jdbc.getMetaData(), catalog, schema, name));
        } catch (Exception e) {
            ErrorDialogs.showError(getShell(), "SQL Import", "Cannot read the table " + name + ": " + e.getMessage());
            return;
        } finally {
            sourceConnection.detach();
        }
        settings.catalog = catalog;
        settings.schema = schema;
        settings.sourceTable = name;
        // the masking of another table's fields is inferred again from this table's preview
        settings.getMaskingConfig().getMaskingUnit().setSettings(null);
        // A new input replaces the whole mapping; updateFieldMappings then previews it.
        fieldsViewer.setInput(fields);
        updateFieldMappings();
    }

    /**
     * Clears the table, mapping and preview, but keeps the connection.
     */
    void clearSourceTable() {
        settings.sourceTable = null;
        fields = null;
        fieldsViewer.setInput(null);
        previewPanel.clear();
        updateSummary();
        fireStateChanged();
    }

    /** After a change of the mapping: shows it and previews the documents it gives. */
    void updateFieldMappings() {
        // Order: the table shows the change first, then the summary, then a preview of the new
        // mapping starts.
        fieldsViewer.refresh();
        updateSummary();
        performAction();
    }

    /**
     * A validation message from HostOptions takes the place of the target text, for example "Into
     * conn / db.coll (read-only)".
     */
    private void updateSummary() {
        HostOptions target = new HostOptions(this);
        String message = target.getValidationMessage();
        source.setText(settings.getSourceName() == null ? "No source table" : "Source: " + settings.getSourceName());
        summary.setText(message != null ? message : "Into " + target.getConnectionName() + " / "
                + target.getDatabaseName() + "." + target.getCollectionName() + (target.isReadOnlyLocked() ? " (read-only)" : ""));
        layout(true, true);
    }

    /** The plan of the import: a document of each row, with a field for each checked column. */
    QueryPlan plan() {
        // Each checked item becomes a field named by the item's name, read from the source column
        // with its label and converted to the item's type. For example, with id and name checked,
        // each row gives { id, name }. Unchecked columns are left out, and the table name also
        // serves as its alias.
        String table = settings.getSourceTable();
        List<Pair<String, Node2>> mapped = new ArrayList<>();
        for (ListItem item : fields.getItems()) {
            if (item.isChecked()) {
                mapped.add(new Pair<>(item.getName(), new ExpressionNode(item.getName(),
                        new SourceColumn(table, item.getLabel()), item.getType())));
            }
        }
        // The join has no other datasets and no conditions, so the plan reads the one table.
        return new QueryPlan(new RelationNode(new JoinSpec(null,
                new TableDataset(table, settings.schema, settings.catalog, table), List.of(), List.of()), new ChildrenNode(mapped)));
    }

    /** Previews the first rows as documents, in the background. */
    void performAction() {
        // Nothing is previewed until both a connection and a table are chosen.
        if (sourceConnection == null || fields == null) {
            return;
        }
        previewPanel.setLoading(true);
        // Filled on the preview thread and handed to the callback through the supplier.
        List<Object> documents = new ArrayList<>();
        PreviewCallback callback = new PreviewCallback(this, () -> documents);
        QueryPlan plan = plan();
        // The connector is captured here, so choosing another connection does not change a preview
        // that is already running.
        SqlConnector connector = sourceConnection;
        Thread preview = new Thread(() -> {
            try {
                SqlNodeExecutor executor = new SqlNodeExecutor(connector, plan, settings.getOptions(), PREVIEW_ROWS, -1);
                try {
                    executor.start(status -> { });
                    DocumentReader reader = executor.createReader();
                    // Stops at PREVIEW_ROWS even if the reader has more documents.
                    while (reader.hasNext() && documents.size() < PREVIEW_ROWS) {
                        documents.add(reader.next());
                    }
                } finally {
                    // The executor is closed even when reading fails, before the error is
                    // reported.
                    executor.close();
                }
                // Success is reported through onStart once the documents are in the list.
                callback.onStart(null);
            } catch (Throwable e) {
                callback.onError(null, e);
            }
        }, "sql-import-preview");
        // As a daemon, the preview thread does not keep the JVM alive.
        preview.setDaemon(true);
        preview.start();
    }

    /**
     * Imports the table's rows, as mapped, into the target collection; masked by the import's
     * masking unit as a Data Masking run masks, once its limit is told.
     */
    void runImport() {
        // Checks in order: a table is chosen, HostOptions finds the target valid, and the target
        // is not read-only. The first problem found is shown and stops the import.
        HostOptions target = new HostOptions(this);
        String problem = fields == null ? "Please select a source table first" : target.getValidationMessage();
        if (problem == null && target.isReadOnlyLocked()) {
            problem = "The target connection is read-only";
        }
        if (problem != null) {
            ErrorDialogs.showError(getShell(), "SQL Import", problem);
            return;
        }
        try {
            TransferEndpoint into = new CollectionImportTarget(targetConnection, settings.getTargetDatabase(), settings.getTargetCollection());
            MaskingUnit unit = settings.getMaskingConfig().getMaskingUnit();
            // The masking endpoint wraps the target only when the unit masks something; the limit
            // check comes first.
            if (MaskingLimitGuard.isUnitMasked(unit)) {
                MaskingLimitGuard.checkImportLimit(getShell(), List.of(settings::getMaskingConfig));
                into = MaskedTransferFactory.create(into, unit.getSettings().getMapping(), unit.getSettings()).build();
            }
            // A null result means the transfer succeeded; any other result is the text shown in
            // the summary.
            String result = TaskRunner.runTransfer(new TransferTask(new SqlNodeExecutor(sourceConnection, plan(), settings.getOptions()), into));
            summary.setText(result == null ? "Imported into " + settings.getTargetDatabase() + "." + settings.getTargetCollection() : result);
        } catch (Exception e) {
            Logger.warn(e, "SQL import of {}", settings.getSourceName());
            summary.setText("Import failed: " + e.getMessage());
        }
    }

    /** Edits the masking of the import: the rules of the preview's fields. */
    void openDataMasking() {
        MaskingUnit unit = settings.getMaskingConfig().getMaskingUnit();
        // The unit's settings stay null until a preview has inferred the fields, and
        // setSourceTable resets them.
        if (unit.getSettings() == null) {
            ErrorDialogs.showError(getShell(), "SQL Import - Data Masking", "The preview has no documents to take the fields from");
        } else if (AppInfo.checkFeature(getShell(), Feature.DATA_MASKING)) {
            new ImportMaskingDialog(getShell(), unit).open();
        }
    }
}
