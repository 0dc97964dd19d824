/*
 * Shows an aggregation's results read from one open cursor a page at a time, adding each page
 * after the documents already shown. The constructor takes the total from sortCountQuery and reads
 * the first page from the cursor it is given. More reads the next page from that cursor. Refresh
 * closes it, opens a new one through openCursor and starts again from the first page. After every
 * read caused by the user, cursorRunner is called, and the current cursor is closed when the view
 * is disposed.
 */
package t3.utils.docsview.cursor;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCursor;

import t3.utils.Feature;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSettings;
import t3.utils.prefs.Preferences;
import t3.utils.query.command.AggregateQuery;
import t3.utils.settings.view.ViewSettings;

/**
 * A results view that reads its documents from an open cursor of an aggregation, a page at a time:
 * More reads the next page from the same cursor, Refresh runs the aggregation again on a new
 * cursor. The count query says how many documents the aggregation gives in all.
 */
public class CursorResultsView extends DocsView {

    /**
     * Rerun by refresh through openCursor.
     */
    private final AggregateQuery query;
    /**
     * Used only for counting; its count(0) becomes total.
     */
    private final AggregateQuery sortCountQuery;
    private final Runnable cursorRunner;
    private final int pageSize;
    /**
     * Replaced on each refresh. The dispose listener reads this field, so it closes whichever
     * cursor is current at that time.
     */
    private MongoCursor<Document> cursor;
    /**
     * readPage enables or disables this item, so it must already exist when the constructor reads
     * the first page.
     */
    private ToolItem moreItem;
    private long total;

    /**
     * @param cursor       the open cursor of the query, whose first page is shown
     * @param cursorRunner told each time More or Refresh has read the cursor again
     */
    public CursorResultsView(Composite parent, DocsViewSettings mode, AggregateQuery query, AggregateQuery sortCountQuery,
            MongoCursor<Document> cursor, ViewSettings viewSettings, Preferences preferences, Runnable cursorRunner,
            int pageSize, Feature requiredFeature) {
        super(parent, mode, query, query.getConnection(), preferences, requiredFeature);
        this.query = query;
        this.sortCountQuery = sortCountQuery;
        this.cursor = cursor;
        this.cursorRunner = cursorRunner;
        this.pageSize = pageSize;
        database = query.getDatabaseName();
        collection = query.getCollectionName();
        // Counted before the first page is read, so getTotal has a value as soon as the view
        // exists.
        total = sortCountQuery.count(0);
        readPage();
        // Reads the field rather than the constructor parameter, so after a refresh the newer
        // cursor is the one closed.
        addDisposeListener(e -> this.cursor.close());
    }

    /** Opens a cursor on the aggregation's results, with its options and hint. */
    public static MongoCursor<Document> openCursor(AggregateQuery query) {
        // Runs the pipeline with the query's options and hint applied. The caller owns the
        // returned cursor and must close it.
        return AggregateQuery.applyOptionsWithHint(query.getMongoCollection().aggregate(query.getPipeline()),
                query.getOptions(), query.getHintDocument()).iterator();
    }

    /** The documents come from the cursor given, not from running the query here. */
    @Override
    protected void initDefaults() {
    }

    @Override
    protected void initToolbar() {
        moreItem = new ToolItem(toolBar, SWT.PUSH);
        moreItem.setText("More");
        moreItem.setToolTipText("Read the next page of documents from the cursor");
        // The page is shown before cursorRunner is told, so the runner sees the new documents.
        moreItem.addListener(SWT.Selection, e -> {
            readPage();
            cursorRunner.run();
        });
        toolbarItems.add(moreItem);
    }

    /** Reads the next page from the cursor and shows it after the documents shown. */
    private void readPage() {
        // Stops at pageSize documents or when the cursor runs out. With pageSize 50 and 120
        // results, the pages hold 50, 50 and 20 documents. A pageSize of zero or less reads
        // nothing.
        for (int read = 0; read < pageSize && cursor.hasNext(); read++) {
            getDocuments().add(cursor.next());
        }
        // Disabled as soon as the cursor has nothing left, even when the last page was full.
        moreItem.setEnabled(cursor.hasNext());
        showDocuments();
    }

    /** Runs the aggregation again on a new cursor and shows its first page. */
    @Override
    public void refresh() {
        // The old cursor is closed before the field is replaced, so it is not left open.
        cursor.close();
        // Cleared so the new first page replaces the old documents rather than following them.
        getDocuments().clear();
        cursor = openCursor(query);
        total = sortCountQuery.count(0);
        readPage();
        cursorRunner.run();
    }

    /** How many documents the aggregation gives in all, as last counted. */
    public long getTotal() {
        return total;
    }

    /** Called when the view's tab is shown. */
    public void onShow() {
        // Calls the inherited onSelected directly. This class's onSelected calls onShow, so
        // calling this.onSelected here would recurse without end.
        super.onSelected();
    }

    @Override
    public void onSelected() {
        onShow();
    }
}
