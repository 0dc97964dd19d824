/*
 * Lets the user analyse the field structure of a collection. open finds or creates one tab per
 * collection. start hands the sample size to the shared AnalysisService, which calls back
 * onProgress and onResult. onResult stores the CollectionStats, fills the tree and re-enables
 * Analyze. The tree's menu sends drill-down queries through bindQueries, which points the shared
 * service at this tab before each query, and both Cancel and disposal cancel this tab's run.
 */
package eldanex.gui;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Spinner;

import app.analysis.AnalysisService;
import app.ui.treeview.ScriptHost;
import t3.app.ContextItem;
import t3.app.stats.BaseStats;
import t3.app.stats.CollectionStats;
import t3.app.stats.FieldStats;
import t3.app.stats.TypeStats;
import t3.app.ui.AnalysisListener;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.query.command.CollectionRef;

/**
 * The Schema analysis tab of a collection: analyses its newest documents (or all) in the background,
 * with progress and cancel, and shows the fields found as a tree (name, types with their share,
 * occurrence); a field's or a type's menu opens the matching or the missing documents in a
 * collection tab. Below the tree, the selected node's details and the link to its path window.
 */
final class SchemaAnalysisTab extends Composite implements AnalysisListener {

    /** The service all analysis tabs run in; drill-down queries open collection tabs. */
    static final AnalysisService SERVICE = new AnalysisService(ConnectionRegistry.getInstance());

    private final ContextItem source;
    /** The window drill-down queries open their collection tabs in. */
    AppWindow window;
    final Spinner sample;
    final Button all;
    final Button run;
    final Button cancel;
    private final ProgressBar progress;
    final Label status;
    final TreeViewer viewer;
    /** The selected node's path (in a JavaFX window) and details. */
    final ScriptHost pathView;
    /**
     * Null until the first analysis ends; selected() and the menu actions do nothing until then.
     */
    CollectionStats result;

    SchemaAnalysisTab(Composite parent, Connection connection, String database, String collection) {
        super(parent, SWT.NONE);
        source = new ContextItem(connection, database, collection, new Document());
        // Seven columns fit the top row: label, spinner, All checkbox, Analyze, Cancel, progress
        // bar and status; the tree and the path view span all seven.
        setLayout(new GridLayout(7, false));
        new Label(this, SWT.NONE).setText("Newest documents:");
        sample = new Spinner(this, SWT.BORDER);
        // Starts at 1000 documents, within 1 to Integer.MAX_VALUE, with no decimals; the arrows
        // step by 100 and the page keys by 1000.
        sample.setValues(1000, 1, Integer.MAX_VALUE, 0, 100, 1000);
        all = new Button(this, SWT.CHECK);
        all.setText("All documents");
        all.addListener(SWT.Selection, e -> sample.setEnabled(!all.getSelection()));
        run = new Button(this, SWT.PUSH);
        run.setText("Analyze");
        run.addListener(SWT.Selection, e -> start());
        cancel = new Button(this, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setEnabled(false);
        // The tab itself identifies the run to cancel, since the same SERVICE serves every
        // analysis tab.
        cancel.addListener(SWT.Selection, e -> SERVICE.cancel(this));
        progress = new ProgressBar(this, SWT.HORIZONTAL);
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
        viewer.setContentProvider(new StatsContentProvider());
        // Shares get two fractional digits, so in an English locale 0.5 prints as 50.00% and
        // 0.1234 as 12.34%.
        NumberFormat percent = NumberFormat.getPercentInstance();
        percent.setMinimumFractionDigits(2);
        percent.setMaximumFractionDigits(2);
        // The content provider yields only FieldStats and TypeStats, and the casts in these
        // columns rely on that.
        column("Field", 260, node -> node.getName());
        // A field lists its types with their shares joined by ", ", e.g. shares of 0.75 and 0.25
        // read "<name> 75.00%, <name> 25.00%".
        column("Types", 320, node -> node instanceof FieldStats
                ? ((FieldStats) node).getTypes().stream()
                        .map(type -> type.getTypeName() + " " + percent.format(type.getProbability()))
                        .collect(Collectors.joining(", "))
                : percent.format(((TypeStats) node).getProbability()));
        // A field with global probability 0.9 and count 900 reads "90.00% (900)"; a type row shows
        // its count alone.
        column("Occurrence", 120, node -> node instanceof FieldStats
                ? percent.format(((FieldStats) node).getGlobalProbability()) + " (" + node.getCount() + ")"
                : String.valueOf(node.getCount()));
        createMenu();
        pathView = new ScriptHost(this);
        GridData pathData = new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1);
        pathData.heightHint = 130;
        pathView.setLayoutData(pathData);
        viewer.addSelectionChangedListener(e -> selected().ifPresent(pathView::show));
        // Closing the tab cancels a run still in progress; onResult also checks disposal for
        // results delivered after closing.
        addDisposeListener(e -> SERVICE.cancel(this));
    }

    /**
     * Adds one tree column whose cells hold the function's text for the row's BaseStats; columns
     * appear in the order of these calls.
     */
    private void column(String title, int width, java.util.function.Function<BaseStats, String> text) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((BaseStats) element);
            }
        });
    }

    private void createMenu() {
        Menu menu = new Menu(viewer.getTree());
        MenuItem with = new MenuItem(menu, SWT.PUSH);
        with.setText("Show Documents with This Value");
        // Queries the selected field or type with no extra value; the bound query handler opens
        // the result, so this callback does nothing.
        with.addListener(SWT.Selection, e -> selected().ifPresent(node -> bindQueries().queryDocuments(
                result, node, Optional.empty(), opened -> { })));
        MenuItem missing = new MenuItem(menu, SWT.PUSH);
        missing.setText("Show Documents Missing This Field");
        // A selected type stands for its field, so both kinds of row ask for documents lacking the
        // same field.
        missing.addListener(SWT.Selection, e -> selected().ifPresent(node -> bindQueries().queryNode(result,
                node instanceof TypeStats ? ((TypeStats) node).getField() : (FieldStats) node, opened -> { })));
        viewer.getTree().setMenu(menu);
    }

    /** Points the service's drill-down queries at this tab's collection. */
    private AnalysisService bindQueries() {
        // Rebound before every query because SERVICE is shared: the handler last bound wins.
        // Binding here sends the query's JSON, as a filter, to a collection tab on this tab's own
        // collection and window.
        SERVICE.queryHandler = (stats, query, handler) -> handler.onResult(CollectionViewLauncher.openFromSpec(window,
                CollectionRef.of(source.getConnection(), source.getDatabase(), source.getCollection()).filter(query.toJson())));
        return SERVICE;
    }

    private Optional<BaseStats> selected() {
        Object node = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        // Stays empty before any result, so the menu can never query against a null result.
        return result == null || node == null ? Optional.empty() : Optional.of((BaseStats) node);
    }

    /** Starts the analysis with the chosen sample. */
    void start() {
        run.setEnabled(false);
        cancel.setEnabled(true);
        progress.setSelection(0);
        status.setText("Analysing...");
        // Each run gets a fresh random id and the label "database.collection"; a sample of 0 means
        // all documents, which the spinner's minimum of 1 keeps apart from a chosen size.
        SERVICE.startAnalysis(this, getShell(), source, UUID.randomUUID().toString(),
                source.getDatabase() + "." + source.getCollection(), null, all.getSelection() ? 0 : sample.getSelection(), true);
    }

    @Override
    public void onResult(CollectionStats stats) {
        // A result may arrive after the tab was closed; touching disposed SWT widgets would throw,
        // so the result is dropped.
        if (isDisposed()) {
            return;
        }
        result = stats;
        run.setEnabled(true);
        cancel.setEnabled(false);
        progress.setSelection(100);
        // A run stopped at 500 documents reads "Failed after 500 documents", and a finished run of
        // 1000 reads "Analysed 1000 documents".
        status.setText((stats.isFailed() ? "Failed after " : "Analysed ") + stats.getCount() + " documents");
        viewer.setInput(stats);
        pathView.show(stats);
        // Shows the top-level fields and their direct children, that is, their types and
        // sub-fields.
        viewer.expandToLevel(2);
        layout(true);
    }

    @Override
    public void onProgress(int percent, long elapsedMillis) {
        progress.setSelection(percent);
        // Seconds are whole: 40 percent after 2500 ms reads "40% in 2 s".
        status.setText(percent + "% in " + elapsedMillis / 1000 + " s");
        layout(true);
    }

    /** Opens the collection's Schema analysis tab, or selects it when open. */
    static SchemaAnalysisTab open(AppWindow window, Connection connection, String database, String collection) {
        // One key per connection, database and collection, so opening again selects the existing
        // tab rather than starting over.
        String key = connection.getKey() + "/" + database + "/" + collection + "/schema";
        EditorTabFolder folder = window.tabFolder();
        EditorTab open = folder.findTab(key);
        if (open != null) {
            folder.selectTab(open);
            return (SchemaAnalysisTab) open.getControl();
        }
        EditorTab tab = new EditorTab(window.getActiveTab(), SWT.CLOSE);
        tab.setText("Schema: " + collection);
        tab.setKey(key);
        SchemaAnalysisTab content = new SchemaAnalysisTab(window.getActiveTab(), connection, database, collection);
        // Set before any menu use, since bindQueries opens drill-down tabs in this window.
        content.window = window;
        tab.setControl(content);
        folder.selectTab(tab);
        return content;
    }

    /** The fields of a result; a field's children are its types, then its own fields. */
    private static final class StatsContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return ((CollectionStats) input).getFields().toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            // Only fields have children; a type is always a leaf.
            if (!(parent instanceof FieldStats)) {
                return new Object[0];
            }
            FieldStats field = (FieldStats) parent;
            List<BaseStats> children = new ArrayList<>(field.getTypes());
            children.addAll(field.getFields());
            return children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof TypeStats ? ((TypeStats) element).getField() : ((FieldStats) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof FieldStats;
        }
    }
}
