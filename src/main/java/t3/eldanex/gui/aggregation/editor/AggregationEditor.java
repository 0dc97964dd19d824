/*
 * An SWT composite that edits a collection's aggregation pipeline. The stages list is the model,
 * and the pipeline list widget mirrors it index for index after every showStages. Run, paging and
 * Count build fresh queries from that list and run them on a background thread. A generation
 * counter drops any answer from a job that is no longer the latest. The editor also listens to the
 * connection tree to close itself or retitle itself.
 */
package t3.eldanex.gui.aggregation.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.panels.ViewListener;
import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.docsview.editors.validators.StructureValidator;
import t3.utils.docsview.editors.validators.Validator;
import t3.utils.docsview.tableview.DocsTableView;
import t3.utils.plan.ExplainVerbosity;
import t3.utils.plan.ui.ItemType;
import t3.utils.plan.ui.PlanTab;
import t3.utils.prefs.Preferences;
import t3.utils.query.command.AggregateQuery;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.NamespaceItem;

/**
 * The aggregation editor of a collection: its title, its pipeline as a list of stages (each one
 * line of relaxed extended JSON) and the stage being written. A stage is added, replaces the
 * selected one, is removed or moved up and down; Run runs the pipeline (after the server-version
 * check) and shows a page of its results in the Results tab, with their count; Count counts them;
 * Explain shows the server's plan in the Explain tab. It follows the connection tree: it closes
 * when its connection is disconnected and shows the collection's alias when that changes.
 */
public class AggregationEditor extends Composite implements ViewListener {

    /**
     * Relaxed JSON is used both for the list rows and for the editing text, so a selected stage
     * reloads into the text box exactly as listed.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;
    private final Label title;
    /**
     * The pipeline being edited. Index i here is row i of the pipeline list widget.
     */
    private final List<Document> stages = new ArrayList<>();
    private final org.eclipse.swt.widgets.List pipeline;
    private final Text stage;
    private final Label status;
    private final CTabFolder output;
    private final CTabItem resultsItem;
    private final DocsTableView results;
    private final ItemType plan;
    /**
     * Read once when the editor is built, so a later preference change does not affect an open
     * editor.
     */
    private int pageSize = Preferences.instance().getPageSize();
    /**
     * Zero-based index of the first document on the page shown.
     */
    private int offset;
    /**
     * Result count of the last finished run. It is -1 until then, and ">" treats a negative value
     * as unknown and still allows paging forward.
     */
    private long total = -1;
    /**
     * Raised by every background start; only the job whose captured value still matches may update
     * the widgets.
     */
    private int generation;

    public AggregationEditor(Composite parent, Connection connection, String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        setLayout(GridLayoutBuilder.create().build());
        title = new Label(this, SWT.NONE);
        title.setText(databaseName + "." + collectionName);
        title.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        Composite editing = new Composite(this, SWT.NONE);
        editing.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        editing.setLayout(new GridLayout(2, true));
        pipeline = new org.eclipse.swt.widgets.List(editing, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        pipeline.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        ((GridData) pipeline.getLayoutData()).heightHint = 110;
        stage = new Text(editing, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        stage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        stage.setText("{\"$match\": {}}");
        // Selecting a row loads that stage's JSON into the editing text, ready for Replace.
        pipeline.addListener(SWT.Selection, e -> {
            if (pipeline.getSelectionIndex() >= 0) {
                stage.setText(stages.get(pipeline.getSelectionIndex()).toJson(JSON));
            }
        });
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        // Eight columns so the eight buttons sit in one row.
        buttons.setLayout(new GridLayout(8, false));
        // Adding uses index stages.size(), which is never negative, so the new stage always goes
        // last.
        button(buttons, "Add Stage", () -> putStage(stages.size(), false));
        // With no row selected the index is -1, and putStage reports that instead of changing
        // anything.
        button(buttons, "Replace Stage", () -> putStage(pipeline.getSelectionIndex(), true));
        button(buttons, "Remove Stage", this::removeStage);
        button(buttons, "Up", () -> moveStage(-1));
        button(buttons, "Down", () -> moveStage(1));
        button(buttons, "Run", this::run);
        button(buttons, "Count", this::count);
        button(buttons, "Explain", this::explain);
        status = new Label(this, SWT.NONE);
        status.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        output = new CTabFolder(this, SWT.BORDER);
        output.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        Composite page = new Composite(output, SWT.NONE);
        // Four columns for the four paging buttons; the table below spans all four.
        page.setLayout(new GridLayout(4, false));
        button(page, "|<", () -> page(0));
        // The previous page is clamped at 0. With offset 20 and pageSize 50 it goes to 0.
        button(page, "<", () -> page(Math.max(offset - pageSize, 0)));
        button(page, ">", () -> {
            // With pageSize 50 and total 120, offset 50 moves to 100. At offset 100 nothing
            // happens, because 150 is not below 120.
            if (total < 0 || offset + pageSize < total) {
                page(offset + pageSize);
            }
        });
        // Offset of the last page. With total 120 and pageSize 50, (119 / 50) * 50 = 100. With
        // total 0 or unknown it goes to 0.
        button(page, ">|", () -> page(total > 0 ? (int) ((total - 1) / pageSize * pageSize) : 0));
        results = new DocsTableView(page, SWT.NONE);
        results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        resultsItem = new CTabItem(output, SWT.NONE);
        resultsItem.setText("Results");
        resultsItem.setControl(page);
        // The plan tab is the second item, which explain relies on when it selects item 1.
        plan = new ItemType(output, PlanTab.AGGREGATION_TAB);
        CTabItem planItem = new CTabItem(output, SWT.NONE);
        planItem.setText("Explain");
        planItem.setControl(plan);
        output.setSelection(resultsItem);
    }

    /**
     * Creates a push button whose selection runs the action on the display thread.
     */
    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    public Control getControl() {
        return this;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Shows the query's pipeline in the editor.
     *
     * @param name the title to show instead of the collection's namespace, or null to keep it
     */
    public void loadQuery(String name, AggregateQuery query) {
        // Each pipeline element must be a Document, or the cast throws.
        stages.clear();
        for (Object stage : query.getPipeline()) {
            stages.add((Document) stage);
        }
        // Passing -1 leaves no row selected.
        showStages(-1);
        if (name != null) {
            title.setText(name);
        }
    }

    /** The stage being written, as the pipeline's stage at the index (replacing the one there). */
    private void putStage(int index, boolean replace) {
        // The text is parsed before the index is checked, so a parse error is reported even when
        // no row is selected. Valid JSON that is not a document, such as an array, is rejected
        // with its own message.
        Validator.Result parsed = new StructureValidator().validate(stage.getText());
        if (parsed.getErrorMessage() != null || !(parsed.getValue() instanceof Document)) {
            showStatus(parsed.getErrorMessage() != null ? parsed.getErrorMessage() : "A stage is a document { ... }", true);
            return;
        }
        if (index < 0) {
            showStatus("Select the stage to replace", true);
            return;
        }
        if (replace) {
            // Replace overwrites at the index; Add inserts there and shifts later stages down.
            stages.set(index, (Document) parsed.getValue());
        } else {
            stages.add(index, (Document) parsed.getValue());
        }
        // The stage just put is selected, so the next Replace targets it.
        showStages(index);
    }

    private void removeStage() {
        int index = pipeline.getSelectionIndex();
        if (index >= 0) {
            stages.remove(index);
            // The selection stays at the same position, or at the new last stage. Removing index 2
            // of 3 selects 1; removing the only stage gives -1, so nothing is selected.
            showStages(Math.min(index, stages.size() - 1));
        }
    }

    private void moveStage(int by) {
        int index = pipeline.getSelectionIndex();
        // The move does nothing for Up on the first stage, Down on the last, or when no row is
        // selected.
        if (index >= 0 && index + by >= 0 && index + by < stages.size()) {
            // Removing first shifts the list, so index + by is the right slot. [A,B,C] with B
            // moved down becomes [A,C] and then [A,C,B].
            stages.add(index + by, stages.remove(index));
            showStages(index + by);
        }
    }

    private void showStages(int selected) {
        // setItems replaces every row and clears the selection, hence the explicit select below.
        pipeline.setItems(stages.stream().map(stage -> stage.toJson(JSON)).toArray(String[]::new));
        if (selected >= 0) {
            pipeline.select(selected);
        }
        showStatus(stages.size() + " stages", false);
    }

    /** The pipeline as a query on the editor's collection; with a page, only that page's documents. */
    public AggregateQuery buildQuery(boolean paged) {
        // Builds a new query on every call from the current stages. Paging reads offset at call
        // time.
        AggregateQuery query = AggregateQuery.create(databaseName, collectionName);
        stages.forEach(query::addDocumentStage);
        if (paged) {
            query.setSkip(offset).setLimit(pageSize);
        }
        query.setConnection(connection);
        return query;
    }

    /** Runs the pipeline from its first page. */
    public void run() {
        page(0);
    }

    /** Runs the pipeline for the page at the offset, in the background, and shows it with the count. */
    private void page(int newOffset) {
        // offset must be set before buildQuery, which reads it for the skip.
        offset = newOffset;
        AggregateQuery query = buildQuery(true);
        // An unpaged copy of the pipeline, used only for the total count.
        AggregateQuery whole = buildQuery(false);
        try {
            // The server-version check runs on the display thread before any work starts. On
            // failure the status shows the message and the old results stay.
            query.validateServerVersion(connection);
        } catch (RuntimeException e) {
            showStatus(e.getMessage(), true);
            return;
        }
        output.setSelection(resultsItem);
        background(() -> {
            List<Document> documents = new ArrayList<>();
            // Reads the whole page on the worker thread, then closes the query before counting.
            while (query.hasNext()) {
                documents.add(query.nextDocument());
            }
            query.close();
            // The count uses the unpaged pipeline and runs in the same job, after the page is
            // read.
            long counted = whole.count(10_000);
            // The returned Runnable runs on the display thread, so total and the table are changed
            // only there.
            return () -> {
                total = counted;
                results.setDocuments(documents);
                // With offset 100, 20 documents and total 120, the status reads "Documents 101 to
                // 120 of 120".
                showStatus(documents.isEmpty() ? "No documents" : "Documents " + (offset + 1) + " to "
                        + (offset + documents.size()) + " of " + total, false);
            };
        });
    }

    private void count() {
        // Count changes neither total nor the table. Because it starts a new generation, a Run
        // still in progress is discarded when it finishes.
        AggregateQuery whole = buildQuery(false);
        background(() -> {
            long counted = whole.count(10_000);
            return () -> showStatus("Count: " + counted, false);
        });
    }

    /** Shows the plan of the pipeline in the Explain tab. */
    private void explain() {
        // Selects the Explain tab by position, which depends on it being added second.
        output.setSelection(output.getItem(1));
        plan.activate();
        // Explains the unpaged pipeline at QUERY_PLANNER verbosity.
        plan.show(buildQuery(false), ExplainVerbosity.QUERY_PLANNER);
    }

    /**
     * Does the work off the display thread, then what it answers on it, if the editor is still
     * open and nothing was started since; a failure is shown in the status line.
     */
    private void background(Supplier<Runnable> work) {
        // Captures this job's generation; any later start makes this job's answer stale.
        int run = ++generation;
        showStatus("Running...", false);
        new NamedThread(() -> {
            Runnable done;
            try {
                // The work must not touch widgets, since it runs off the display thread. It
                // answers what to do on the display thread.
                done = work.get();
            } catch (RuntimeException e) {
                Logger.warn(e, "Aggregation on {}.{} failed", databaseName, collectionName);
                done = () -> showStatus("Failed: " + e.getMessage(), true);
            }
            Runnable shown = done;
            // getDisplay throws on a disposed widget, so the editor is checked before asyncExec.
            if (!isDisposed()) {
                getDisplay().asyncExec(() -> {
                    // Checked again on the display thread, because the editor may close or a new
                    // job may start while the answer is queued.
                    if (!isDisposed() && run == generation) {
                        shown.run();
                    }
                });
            }
        }, "aggregation-" + collectionName).start();
    }

    private void showStatus(String text, boolean error) {
        // A null foreground returns the label to its default color.
        status.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null);
        status.setText(text);
        // Re-lays out the status line's parent so the label is sized for the new text.
        status.getParent().layout();
    }

    /** What the status line says: the documents shown, the count, or why a stage or run failed. */
    public String getStatus() {
        return status.getText();
    }

    public DocsTableView getResults() {
        return results;
    }

    public ItemType getPlan() {
        return plan;
    }

    /** Closes the editor once its connection is no longer open. */
    @Override
    public void onConnectionsChanged(List<Connection> connections) {
        // Relies on the connection's equals, through contains.
        if (!connections.contains(connection)) {
            dispose();
        }
    }

    /** @return 0 when the editor works on the connection and database, else -1. */
    @Override
    public int matchConnection(Connection connection, String name) {
        // Only the connection and database decide the match; the collection is not compared.
        return this.connection.equals(connection) && databaseName.equals(name) ? 0 : -1;
    }

    /** Shows the collection's alias (or its name once the alias is cleared) in the title. */
    @Override
    public void onItemChanged(Connection connection, ConnectionNode database, NamespaceItem child, String name) {
        // Acts only for this editor's own collection on its own connection and database. The title
        // then shows the child's document text.
        if (child != null && this.connection.equals(connection) && databaseName.equals(child.getDatabaseName())
                && collectionName.equals(name)) {
            title.setText(databaseName + "." + child.getDocument());
        }
    }

    /** The editor keeps its collection: a selection in the tree does not retarget it. */
    @Override
    public void onItemSelected(Connection connection, String database, String child) {
    }
}
