/*
 * Builds a six-column SWT form in which the user picks a target and the compare settings. start()
 * saves those settings and runs a DocumentComparison on a named background thread. The comparison
 * reports back through the ComparisonListener methods, which hand their work to the UI thread
 * through later(). show() then fills the table, and selecting a row makes showPair() fetch and
 * colour that pair. The fields comparison and config hold the current run, and they are shared by
 * the cancel button, the dispose listener, add() and showPair().
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.ComparisonMode;
import app.comparison.ComparisonResult;
import app.comparison.DocPairBuilder;
import app.comparison.FieldFilter;
import app.comparison.FieldFilterList;
import app.comparison.FieldOccurrence;
import app.diff.ComparisonListener;
import app.diff.DocumentComparison;
import app.utils.document.DiffState;
import app.utils.document.DocumentNode;
import t3.compare.gui.entry.ComparisonEntry;
import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.transfer.IdFormatter;

/**
 * The Compare tab (Data Compare and Sync): compares a source collection with a target collection
 * of any open connection, matching documents by key fields, over full content, all but ignored
 * fields or specific fields (a field written "*.name" matches the name at any depth), in the
 * background with progress and cancel. It shows the summary and the differing and one-side
 * documents; a row's pair is shown as two trees coloured by their {@link DiffState}. The settings
 * are kept for the next compare.
 */
final class CompareTab extends Composite implements ComparisonListener {

    /**
     * Kept apart from the widget because getDisplay() throws once the tab is disposed, and later()
     * must still reach the display after that.
     */
    private final Display display;
    private final Connection source;
    private final String database;
    private final String collection;
    final Combo target;
    final Text targetDatabase;
    final Text targetCollection;
    final Text keys;
    final Combo mode;
    final Text fields;
    final Button run;
    private final Button cancel;
    private final ProgressBar progress;
    final Label status;
    final Table entries;
    final Tree sourceTree;
    final Tree targetTree;
    /**
     * Read once at construction, and combo index i always stands for connections.get(i), so
     * targetConnection() depends on both keeping the same order.
     */
    private List<Connection> connections;
    /**
     * Set by start(). Cancel is enabled only after start(), so this is non-null whenever the
     * cancel button is pressed.
     */
    private DocumentComparison comparison;
    /**
     * The settings of the last start(); add() and showPair() build entries and fetch pairs from
     * it.
     */
    private ComparisonConfig config;
    /**
     * The last completed result. It is written only on the UI thread, in show().
     */
    ComparisonResult result;

    CompareTab(Composite parent, Connection source, String database, String collection) {
        super(parent, SWT.NONE);
        this.display = getDisplay();
        this.source = source;
        this.database = database;
        this.collection = collection;
        // The state colours are static and shared by all tabs, so they are created once, before
        // getSyncColour() is used in add() and fill().
        if (DiffState.differingColour == null) {
            DiffState.initColours();
        }
        // Three rows of six cells: label, target, database, collection, "Keys:" and keys; then
        // mode, fields, run, cancel, progress and status; then table, source tree and target tree,
        // each spanning two cells.
        setLayout(new GridLayout(6, false));
        new Label(this, SWT.NONE).setText("Source: " + source + " " + database + "." + collection + "    Target:");
        target = new Combo(this, SWT.READ_ONLY);
        connections = ConnectionManager.getInstance().getConnections();
        connections.forEach(connection -> target.add(connection.toString()));
        // The source connection is the default target. If it is not in the list, indexOf gives -1
        // and Math.max turns that into 0, the first connection.
        target.select(Math.max(0, connections.indexOf(source)));
        targetDatabase = text(database);
        targetCollection = text(collection);
        new Label(this, SWT.NONE).setText("Keys:");
        ComparisonConfig saved = ComparisonConfig.load();
        // With no saved settings, or saved settings that have no key fields, documents are matched
        // by "_id".
        keys = text(saved == null || saved.getKeyFilters().isEmpty() ? "_id" : names(saved.getKeyFilters()));
        mode = new Combo(this, SWT.READ_ONLY);
        mode.setItems("Full content", "Ignore fields", "Specific fields");
        // The combo index is used as the ComparisonMode ordinal here and in start(), so the three
        // items must keep that enum's order.
        mode.select(saved == null ? 0 : saved.getComparisonMode().ordinal());
        // In "Specific fields" mode the box shows the saved specific fields; in the other two
        // modes it shows the saved ignored fields.
        fields = text(saved == null ? "" : names(saved.getComparisonMode() == ComparisonMode.SPECIFIC_FIELDS
                ? saved.getSpecificFields() : saved.getIgnoredFields()));
        fields.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        run = new Button(this, SWT.PUSH);
        run.setText("Compare");
        run.addListener(SWT.Selection, e -> start());
        cancel = new Button(this, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setEnabled(false);
        cancel.addListener(SWT.Selection, e -> comparison.cancel());
        progress = new ProgressBar(this, SWT.HORIZONTAL);
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        entries = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        entries.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
        // e.item is the TableItem whose data add() set to a ComparisonEntry.
        entries.addListener(SWT.Selection, e -> showPair((ComparisonEntry) e.item.getData()));
        sourceTree = new Tree(this, SWT.BORDER);
        sourceTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        targetTree = new Tree(this, SWT.BORDER);
        targetTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // Closing the tab stops a running comparison. Any callbacks that still arrive are dropped
        // by later().
        addDisposeListener(e -> {
            if (comparison != null) {
                comparison.cancel();
            }
        });
    }

    private Text text(String value) {
        Text text = new Text(this, SWT.BORDER);
        text.setText(value);
        return text;
    }

    /**
     * Turns filters back into the text form that parse() reads. For example, name as
     * ANY_OCCURRENCE and _id as ABSOLUTE_PATH become "*.name, _id".
     */
    private static String names(FieldFilterList filters) {
        List<String> names = new ArrayList<>();
        filters.forEach(filter -> names.add((filter.matchType == FieldOccurrence.ANY_OCCURRENCE ? "*." : "") + filter.fieldName));
        return String.join(", ", names);
    }

    /**
     * Splits on commas, trims each name and skips blank ones. A leading "*." is removed and the
     * name becomes ANY_OCCURRENCE. For example, " a , ,*.b" adds a as ABSOLUTE_PATH and b as
     * ANY_OCCURRENCE, and empty text adds nothing.
     */
    private static void parse(String text, FieldFilterList filters) {
        for (String name : text.split(",")) {
            if (!name.isBlank()) {
                boolean any = name.trim().startsWith("*.");
                filters.add(new FieldFilter(any ? name.trim().substring(2) : name.trim(),
                        any ? FieldOccurrence.ANY_OCCURRENCE : FieldOccurrence.ABSOLUTE_PATH));
            }
        }
    }

    /**
     * With no selection the index is -1, which maps to the first connection.
     */
    private Connection targetConnection() {
        return connections.get(Math.max(0, target.getSelectionIndex()));
    }

    /** Starts the compare with the settings shown, and keeps them. */
    void start() {
        Connection other = targetConnection();
        config = new ComparisonConfig(new CollectionConfig(source.getUuid(), database, collection, "{}", "{}"),
                new CollectionConfig(other.getUuid(), targetDatabase.getText().trim(), targetCollection.getText().trim(), "{}", "{}"));
        // The key filters and the field filters are parsed into the new config's own lists. The
        // mode must be set first, because it decides which list the field text goes to.
        parse(keys.getText(), config.getKeyFilters());
        config.setComparisonMode(ComparisonMode.values()[mode.getSelectionIndex()]);
        parse(fields.getText(), config.getComparisonMode() == ComparisonMode.SPECIFIC_FIELDS
                ? config.getSpecificFields() : config.getIgnoredFields());
        // The settings are saved before the run, so they are restored next time even if this run
        // is cancelled or fails.
        config.save();
        // Compare stays disabled until show() runs, so each tab runs at most one comparison at a
        // time.
        run.setEnabled(false);
        cancel.setEnabled(true);
        entries.removeAll();
        sourceTree.removeAll();
        targetTree.removeAll();
        comparison = new DocumentComparison(getShell());
        comparison.addListener(this);
        // The thread captures this run's config rather than the field, which the next start()
        // replaces.
        ComparisonConfig started = config;
        // The compare runs off the UI thread. Its listener callbacks must therefore go through
        // later() before they touch widgets.
        new NamedThread(() -> comparison.compare(started, source.getClient(), other.getClient()), "compare").start();
    }

    /** Runs the task on the UI thread, unless the tab is gone by then. */
    private void later(Runnable task) {
        // asyncExec on a disposed display throws, so once the application's display is gone the
        // task is dropped.
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            // The tab can be closed between queueing the task and running it.
            if (!isDisposed()) {
                task.run();
            }
        });
    }

    @Override
    public void onStage(String stage) {
        later(() -> status.setText(stage));
    }

    @Override
    public void onProgress(long current, long total) {
        // Gives a percentage, computed in long before the cast. For example, 250 of 1000 gives 25.
        // A total of 0 shows 100 rather than dividing by zero.
        later(() -> progress.setSelection(total == 0 ? 100 : (int) (current * 100 / total)));
    }

    @Override
    public void onComplete(ComparisonResult done, boolean cancelled) {
        later(() -> show(done, cancelled));
    }

    /**
     * Runs on the UI thread after a finished or cancelled run. Multiple matches are counted in the
     * status but get no rows.
     */
    private void show(ComparisonResult done, boolean cancelled) {
        result = done;
        run.setEnabled(true);
        cancel.setEnabled(false);
        progress.setSelection(100);
        status.setText((cancelled ? "Cancelled: " : "") + done.getMatchedDocuments() + " matching, "
                + done.getMismatchingDocuments().size() + " differing, " + done.getSourceOnlyDocuments().size()
                + " source only, " + done.getTargetOnlyDocuments().size() + " target only, "
                + done.getMultipleMatches().size() + " multiple matches");
        // Rows are added in this order: differing, then source only, then target only.
        done.getMismatchingDocuments().forEach(pair -> add(pair.getFirst(), pair.getSecond(), DiffState.DIFFERING));
        done.getSourceOnlyDocuments().forEach(id -> add(id, null, DiffState.SOURCE_ONLY));
        done.getTargetOnlyDocuments().forEach(id -> add(null, id, DiffState.TARGET_ONLY));
        layout(true);
    }

    /**
     * Each row carries a ComparisonEntry for showPair(). The label shows the source id, or the
     * target id for a target-only row, whose source id is null.
     */
    private void add(Object sourceId, Object targetId, DiffState state) {
        ComparisonEntry entry = new ComparisonEntry(sourceId, targetId, config.getSourceCollection(),
                config.getTargetCollection(), state);
        TableItem item = new TableItem(entries, SWT.NONE);
        String name = state == DiffState.DIFFERING ? "Differing" : state == DiffState.SOURCE_ONLY ? "Source only" : "Target only";
        item.setText(name + ": " + new IdFormatter().format(sourceId != null ? sourceId : targetId));
        item.setBackground(state.getSyncColour());
        item.setData(entry);
    }

    /** Shows the entry's documents, as read now, as two trees coloured by their state. */
    void showPair(ComparisonEntry entry) {
        // The documents are fetched again now, so the trees can differ from what the comparison
        // saw. Ignored fields apply only in IGNORE_FIELDS mode; the other modes pass an empty
        // list. When the pair is null, both trees stay empty.
        DocPairBuilder builder = new DocPairBuilder(config);
        t3.compare.gui.result.ComparisonResult pair = builder.compare(builder.fetchPair(entry, source, targetConnection()), entry,
                config.getComparisonMode() == ComparisonMode.IGNORE_FIELDS ? config.getIgnoredFields() : new FieldFilterList());
        sourceTree.removeAll();
        targetTree.removeAll();
        if (pair != null) {
            fill(new TreeItem(sourceTree, SWT.NONE), pair.getSource());
            fill(new TreeItem(targetTree, SWT.NONE), pair.getTarget());
        }
    }

    private static void fill(TreeItem item, DocumentNode node) {
        // A node with children, or whose value is a List, is a container and shows only its name;
        // a leaf shows "name: value".
        boolean container = !node.listChildren().isEmpty() || node.getValue() instanceof List;
        item.setText(node.getName() + (container ? "" : ": " + new IdFormatter().format(node.getValue())));
        // A node with no mode gets a null background, which is the tree's default colour.
        Color colour = node.getMode() == null ? null : node.getMode().getSyncColour();
        item.setBackground(colour);
        List<DocumentNode> children = node.listChildren();
        // All child items are created before any is filled, so that item.getItem(i) matches
        // children.get(i) in the recursion below.
        children.forEach(child -> new TreeItem(item, SWT.NONE));
        item.setExpanded(true); // GTK expands an item only once it has children and its parent is expanded
        for (int i = 0; i < children.size(); i++) {
            fill(item.getItem(i), children.get(i));
        }
    }

    /** Opens the Compare tab of the collection in the window. */
    static CompareTab open(AppWindow window, Connection connection, String database, String collection) {
        // The content is created under the same parent as the tab and becomes its control before
        // the tab is selected, so the tab never shows empty.
        EditorTab tab = new EditorTab(window.getActiveTab(), SWT.CLOSE);
        tab.setText("Compare: " + collection);
        CompareTab content = new CompareTab(window.getActiveTab(), connection, database, collection);
        tab.setControl(content);
        window.tabFolder().selectTab(tab);
        return content;
    }
}
