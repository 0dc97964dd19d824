/*
 * Tab content for browsing one collection: a query bar, a paging bar and a DocsTableView. Every
 * run goes through refresh, which builds the page query and the count query from the bar's text on
 * the UI thread, reads both on a background thread and posts the result back to show. The
 * generation counter tags each run so only the newest result reaches the table, while offset and
 * pageSize pick the slice of the result shown. Setters let an opener fill the bar before
 * startQuery runs the first query; getters feed saved queries, history and export.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.DBRef;
import com.mongodb.client.model.Collation;

import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.docsview.FieldPath;
import t3.utils.docsview.tableview.DocsRow;
import t3.utils.docsview.tableview.DocsTableView;
import t3.utils.editor.tabs.QueryTabContent;
import t3.utils.export.dialogs.wizard.ExportSources;
import t3.utils.export.items.CollectionExportItem;
import t3.utils.export.items.DocumentListItem;
import t3.utils.export.items.FindQueryItem;
import t3.utils.prefs.Preferences;
import t3.utils.query.command.CollectionRef;
import t3.utils.swt.tabs.CollectionItem;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.QueryNode;
import t3.utils.query2.HistoryTab;

/**
 * The tab of one collection: a query bar (filter, projection, sort, skip, limit, hint), the page of
 * documents the query gives in a table, and paging through them. Queries run in the background.
 */
public class CollectionTab extends Composite implements CollectionItem, QueryTabContent, ItemTarget, QueryNode {

    private final Connection connection;
    private final String database;
    private final String collection;

    private final Text filterText;
    private final Text projectionText;
    private final Text sortText;
    private final Text skipText;
    private final Text limitText;
    private final Text hintText;
    private final Text pageSizeText;
    private final Label status;
    private final DocsTableView table;

    /**
     * Passed as is to both the page and the count query; stays null until setCollation is called.
     */
    private Collation collation;
    /**
     * The initial size comes from preferences; setPageSize and the page-size box change it later.
     */
    private int pageSize = Preferences.instance().getPageSize();
    /**
     * Start of the shown page, counted in documents past the bar's skip.
     */
    private int offset;
    /**
     * Count of the whole query from the last good run; -1 means unknown, which lets ">" keep
     * paging.
     */
    private long total = -1;
    /**
     * Set by the first refresh, so startQuery won't run a second initial query and export knows a
     * result exists.
     */
    private boolean queried;
    /**
     * True from the start of a run until its result or an error is shown; volatile so reads from
     * other threads see the latest value.
     */
    private volatile boolean loading;
    /**
     * Incremented per run; a background result carrying an older number is dropped by show.
     */
    private int generation;
    /**
     * Set only by lockReadOnly.
     */
    private boolean lockedReadOnly;

    public CollectionTab(Composite parent, Connection connection, String database, String collection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        setLayout(new GridLayout(1, false));

        Composite query = new Composite(this, SWT.NONE);
        query.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Seven columns: label, span-5 filter and Run fill the first row; projection, sort and a
        // span-2 hint the second; skip, limit, two empty labels and Explain the third.
        query.setLayout(new GridLayout(7, false));
        filterText = field(query, "Query:", "{}", 5);
        Button run = new Button(query, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, e -> runFromStart());
        projectionText = field(query, "Projection:", "{}", 1);
        sortText = field(query, "Sort:", "{}", 1);
        hintText = field(query, "Hint:", "", 2);
        skipText = field(query, "Skip:", "0", 1);
        limitText = field(query, "Limit:", "0", 1);
        // The two empty labels are placeholders that push Explain into the last column of its row.
        new Label(query, SWT.NONE);
        new Label(query, SWT.NONE);
        button(query, "Explain", this::explain);
        button(query, "Save Query", () -> HistoryTab.saveQuery(this, false));
        button(query, "Save Query As...", () -> HistoryTab.saveQuery(this, true));
        for (Text text : List.of(filterText, projectionText, sortText, hintText, skipText, limitText)) {
            // Enter in any query field reruns from the first page, the same as Run.
            text.addListener(SWT.DefaultSelection, e -> runFromStart());
        }

        Composite paging = new Composite(this, SWT.NONE);
        paging.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        paging.setLayout(new GridLayout(7, false));
        button(paging, "|<", () -> page(0));
        // Steps back one page, but never before the first document.
        button(paging, "<", () -> page(Math.max(offset - pageSize, 0)));
        pageSizeText = new Text(paging, SWT.BORDER);
        pageSizeText.setText(String.valueOf(pageSize));
        pageSizeText.setLayoutData(new GridData(50, SWT.DEFAULT));
        pageSizeText.setToolTipText("Documents a page");
        pageSizeText.addListener(SWT.DefaultSelection, e -> {
            // Enter applies a valid size while keeping the current offset; an invalid one shows
            // the validator's message instead.
            OptionalInt parsed = PageSizeParser.parsePageSize(pageSizeText.getText());
            if (parsed.isPresent()) {
                applyPaging(parsed.getAsInt(), offset, false);
            } else {
                showError(PageSizeParser.validatePageSize(pageSizeText.getText()));
            }
        });
        button(paging, ">", () -> {
            // With the total unknown (-1) paging forward is always allowed; otherwise only when a
            // further page starts before the total: offset 40, page 20, total 55 gives 60, which
            // is not below 55, so nothing happens.
            if (total < 0 || offset + pageSize < total) {
                page(offset + pageSize);
            }
        });
        button(paging, ">|", () -> {
            if (total > 0) {
                // Integer division rounds down to the start of the last page: total 95, page 20
                // gives 94 / 20 = 4, times 20 = offset 80, showing documents 81 to 95.
                page((int) ((total - 1) / pageSize * pageSize));
            }
        });
        status = new Label(paging, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        table = new DocsTableView(this, SWT.NONE);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // A null collection is what lockReadOnly also hands the table; otherwise the table gets
        // the live collection.
        table.setCollection(isReadOnly() ? null : connection.getDatabase(database).getCollection(collection));
        table.setReloader(this::refresh);
        table.setReferenceOpener(this::openReference);
        table.setSorter(this::sortBy);
        // The supplier reads the filter text when called, not when set, so it follows later edits.
        table.setQueryFilter(() -> CollectionRef.of(connection, database, collection).filter(filterText.getText()).filterDocument());
    }

    /** Sorts by the field, ascending; a second time on the same field, descending. */
    private void sortBy(FieldPath path) {
        Document ascending = new Document(path.toString(), 1);
        boolean again;
        try {
            // Only an exact single-field ascending sort on this field counts as a second click, so
            // {"a": -1} flips back to ascending; unparseable sort text counts as a first click.
            again = ascending.equals(parse(sortText.getText()));
        } catch (RuntimeException e) {
            again = false;
        }
        setSort((again ? new Document(path.toString(), -1) : ascending).toJson());
        runFromStart();
    }

    private static Text field(Composite parent, String label, String value, int span) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text.setText(value);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1);
        data.widthHint = 80;
        text.setLayoutData(data);
        return text;
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    /** Whether edits are refused: a view, or a connection opened read-only. */
    protected boolean isReadOnly() {
        return connection.getInfo() != null && connection.getInfo().isReadOnly();
    }

    /** Opens the document a reference points at in a tab of its own. */
    private void openReference(DBRef ref) {
        AppWindow window = AppWindow.getInstance();
        if (window != null) {
            // A reference without a database name points into this tab's database.
            String db = ref.getDatabaseName() != null ? ref.getDatabaseName() : database;
            CollectionViewLauncher.openReferenceView(window, new CollectionTarget(connection, db, ref.getCollectionName(), null), ref.getId());
        }
    }

    /** The query as the bar holds it, for the documents of one page. */
    protected CollectionRef buildQuery() {
        // Non-numeric skip or limit text throws NumberFormatException, which refresh and explain
        // catch as an invalid query.
        int skip = Integer.parseInt(skipText.getText().trim());
        int limit = Integer.parseInt(limitText.getText().trim());
        // A positive limit caps the whole result, so the page takes only what is left of it: limit
        // 25, offset 20, page 10 gives min(10, 5) = 5; a limit of 0 gives a full page. The page
        // starts offset documents past the bar's skip.
        int pageLimit = limit > 0 ? Math.min(pageSize, Math.max(limit - offset, 0)) : pageSize;
        return CollectionRef.of(connection, database, collection)
                .filter(filterText.getText())
                .projection(parse(projectionText.getText()))
                .sort(parse(sortText.getText()))
                .hint(hintText.getText().isBlank() ? null : hintText.getText())
                .skip(skip + offset)
                .limit(pageLimit)
                .collation(collation);
    }

    private static Document parse(String json) {
        // Blank text stands for an empty document, so blank bar fields don't fail parsing.
        return json == null || json.isBlank() ? new Document() : Document.parse(json);
    }

    /** The query as a whole, to count its documents. */
    private CollectionRef countQuery() {
        // Unlike buildQuery, this keeps the bar's own skip and limit with no offset or paging, so
        // the count covers the whole result.
        return CollectionRef.of(connection, database, collection).filter(filterText.getText())
                .skip(Integer.parseInt(skipText.getText().trim())).limit(Integer.parseInt(limitText.getText().trim()))
                .collation(collation);
    }

    /** Opens a tab with the server's plan of the query for the page shown. */
    private void explain() {
        try {
            AppWindow.getInstance().openExplain("Explain: " + collection, buildQuery());
        } catch (RuntimeException e) {
            showError("Invalid query: " + e.getMessage());
        }
    }

    /** Runs the query of the bar from its first page, as Run does. */
    public void runFromStart() {
        // History is recorded before the offset reset and the run.
        HistoryTab.record(this);
        offset = 0;
        refresh();
    }

    private void page(int newOffset) {
        offset = newOffset;
        refresh();
    }

    /** Runs the query for the page shown, in the background, and shows what it gives. */
    public void refresh() {
        // Marked even when the query turns out invalid, so a later startQuery does nothing.
        queried = true;
        CollectionRef query;
        CollectionRef count;
        try {
            query = buildQuery();
            count = countQuery();
            // Called only for its parse: a bad filter throws here, on the UI thread, instead of
            // inside the background thread.
            query.filterDocument();
        } catch (RuntimeException e) {
            showError("Invalid query: " + e.getMessage());
            return;
        }
        // The run number is captured before the thread starts, so show can compare it with the
        // generation at delivery time.
        int run = ++generation;
        loading = true;
        status.setText("Reading...");
        new NamedThread(() -> {
            List<Document> documents = new ArrayList<>();
            long counted;
            String error = null;
            try {
                // The whole page is read into a list off the UI thread; the count runs after the
                // cursor is closed.
                while (query.hasNext()) {
                    documents.add(query.nextDocument());
                }
                query.close();
                counted = count.count(10_000);
            } catch (RuntimeException e) {
                Logger.warn(e, "Query on {}.{} failed", database, collection);
                error = e.getMessage();
                // A failure in either read reports -1 as the count and carries the message on to
                // show.
                counted = -1;
            }
            // Final copies are needed because the lambda can only capture effectively final
            // locals, and counted and error are each assigned in more than one place.
            long shownTotal = counted;
            String shownError = error;
            // getDisplay fails on a disposed widget, so a tab closed during the read gets no
            // update.
            if (!isDisposed()) {
                getDisplay().asyncExec(() -> show(run, documents, shownTotal, shownError));
            }
        }, "query-" + collection).start();
    }

    private void show(int run, List<Document> documents, long counted, String error) {
        // A disposed tab ignores the result, and a result from an older run is dropped while
        // loading stays true for the newer one.
        if (isDisposed() || run != generation) {
            return;
        }
        loading = false;
        // On error the previous total and table contents are kept; only the status changes.
        if (error != null) {
            showError("Query failed: " + error);
            return;
        }
        total = counted;
        table.setDocuments(documents);
        status.setForeground(null);
        // For offset 20 with 5 documents and total 25 this reads "Documents 21 to 25 of 25"; the
        // "of" part is left out while the total is unknown.
        status.setText(documents.isEmpty() ? "No documents" : "Documents " + (offset + 1) + " to " + (offset + documents.size())
                + (total >= 0 ? " of " + total : ""));
        // Relayout lets the label take the width of its new text.
        status.getParent().layout();
    }

    private void showError(String message) {
        loading = false;
        status.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        status.setText(message);
        status.getParent().layout();
    }

    /** Runs the first query once the opener has set the bar, unless a query already ran. */
    public void startQuery() {
        // Deferred so setters called right after opening are applied first; queried stops it when
        // Run or paging already started a query.
        getDisplay().asyncExec(() -> {
            if (!isDisposed() && !queried) {
                refresh();
            }
        });
    }

    /** Whether a query is still being read. */
    public boolean isLoading() {
        return loading;
    }

    /** What the status line says: the documents shown, or why the query failed. */
    public String getStatus() {
        return status.getText();
    }

    public DocsTableView getTable() {
        return table;
    }

    public void setFilter(String filter) {
        filterText.setText(filter == null ? "{}" : filter);
    }

    public void setProjection(String projection) {
        projectionText.setText(projection);
    }

    public void setSort(String sort) {
        sortText.setText(sort);
    }

    public void setHint(String hint) {
        hintText.setText(hint == null ? "" : hint);
    }

    public void setSkip(int skip) {
        skipText.setText(String.valueOf(skip));
    }

    public void setLimit(int limit) {
        limitText.setText(String.valueOf(limit));
    }

    public void setCollation(Collation collation) {
        this.collation = collation;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        pageSizeText.setText(String.valueOf(pageSize));
    }

    /**
     * Shows the page of that size at that offset of the query's result. With append, the page's
     * documents are read as the next page after those shown.
     */
    public void applyPaging(int pageSize, int offset, boolean append) {
        // The next offset is computed before setPageSize changes this.pageSize: offset 40 with
        // page 20 appended gives 60, whatever offset is passed.
        int next = append ? this.offset + this.pageSize : offset;
        setPageSize(pageSize);
        page(next);
    }

    public void setPaging(int pageSize, int offset) {
        applyPaging(pageSize, offset, false);
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getCollectionName() {
        return collection;
    }

    @Override
    public UUID getConnectionId() {
        return connection.getKey();
    }

    @Override
    public String getQueryText() {
        // Only the filter appears; projection, sort, skip and limit are left out of this text.
        return "db.getCollection(\"" + collection + "\").find(" + filterText.getText() + ")";
    }

    /** Whether this tab shows that collection of that connection. */
    public boolean shows(CollectionTarget target) {
        // Connections are compared by identity, names by equality.
        return target.getConnection() == connection && database.equals(target.getDatabase())
                && collection.equals(target.getCollection());
    }

    /** Whether the projection drops the document id ({"_id": 0} or {"_id": false}). */
    @Override
    public boolean isIdProjectedOut() {
        Object id;
        try {
            id = parse(projectionText.getText()).get("_id");
        } catch (RuntimeException e) {
            return false;
        }
        // False and any numeric zero, such as 0 or 0.0, count; unparseable projection text counts
        // as not dropping the id.
        return Boolean.FALSE.equals(id) || (id instanceof Number && ((Number) id).doubleValue() == 0);
    }

    /** Whether the tab has been locked read-only. */
    @Override
    public boolean isReadOnlyByDefault() {
        return lockedReadOnly;
    }

    /** Locks the tab read-only: its documents can no longer be edited. */
    @Override
    public void lockReadOnly() {
        lockedReadOnly = true;
        table.setCollection(null);
    }

    @Override
    public String getQuery() {
        return filterText.getText();
    }

    @Override
    public String getSort() {
        return sortText.getText();
    }

    @Override
    public int getLimit() {
        return Integer.parseInt(limitText.getText().trim());
    }

    /**
     * What the export wizard can export from this tab: the whole collection, the query run again,
     * the query's result from the page shown on (once the query ran), and the selected documents
     * (when there are some).
     */
    public ExportSources getExportSources() {
        ExportSources sources = new ExportSources();
        sources.entireCollection = new CollectionExportItem(connection, database, collection);
        // The query again from its start, while the cursor source starts at the shown page's
        // offset.
        sources.currentQuery = query(0);
        sources.currentCursor = query(offset);
        // Checked lazily, so it reflects whether any query has run by the time the wizard asks.
        sources.currentCursorAvailable = () -> queried;
        // The selection is taken once, when the sources are built, not when the export runs.
        List<Document> selected = table.getSelectedRows().stream().map(DocsRow::getDocument).toList();
        sources.selectedDocuments = new DocumentListItem(connection, database, collection, selected);
        sources.selectedDocumentsAvailable = () -> !selected.isEmpty();
        return sources;
    }

    /** The tab's query, from that many documents past its skip on. */
    private FindQueryItem query(int from) {
        int limit = Integer.parseInt(limitText.getText().trim());
        // A positive limit is reduced by the documents passed over and kept at least 1, since 0 is
        // what is passed for no limit: limit 50 from 40 gives 10, from 60 gives 1.
        return new FindQueryItem(getConnectionId(), database, collection, filterText.getText(), projectionText.getText(),
                sortText.getText(), Integer.parseInt(skipText.getText().trim()) + from,
                limit > 0 ? Math.max(limit - from, 1) : 0, false, hintText.getText());
    }

    /** The projection as the bar holds it. */
    public String getProjection() {
        return projectionText.getText();
    }
}
