/*
 * A modeless dialog that searches for a text in one or more collections and lists the matching
 * documents. start runs on the UI thread: it clears the table and disables the Search button, then
 * starts a background thread. That thread walks collections(), calls search on each one and adds
 * rows through DisplayUtils.asyncExec. When it finishes, it writes the total or the error to the
 * status label and enables the button again. The volatile stopped flag is set when the shell is
 * disposed, and the thread checks it before each collection so it can end early.
 */
package t3.eldanex.gui.search;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.swt.DisplayUtils;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * Searches documents for a text: in one collection, in every collection of a database, or in every
 * database of the connection. Each collection is searched with a case-insensitive regex over the
 * string fields found in a sample of its documents; the matches are listed with their _id and the
 * field that matched.
 */
public class SearchLauncher extends Dialog {

    /**
     * The number of documents read from each collection to find its string fields. A field that
     * appears only in later documents is never searched.
     */
    private static final int SAMPLE_SIZE = 100;
    /**
     * The limit applies to each collection, not to the whole search, so three collections can list
     * up to 300 rows.
     */
    private static final int MAX_MATCHES = 100;

    private final Connection connection;
    private final String database;
    private final String collection;
    private Text query;
    private Button search;
    private Label status;
    private Table results;
    /**
     * Written on the UI thread by the dispose listener and read on the search thread, so it is
     * volatile.
     */
    private volatile boolean stopped;

    private SearchLauncher(Shell parent, Connection connection, String database, String collection) {
        super(parent);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        // Replaces application-modal with modeless. Together with setBlockOnOpen(false), this
        // makes open, and so launch, return at once, and the rest of the window stays usable.
        setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.MODELESS);
        setBlockOnOpen(false);
    }

    /**
     * Opens the search over the tab area's window.
     * @param database Null to search every database.
     * @param collection Null to search every collection of the database.
     */
    public static void launch(ImageLoader tab, Connection connection, String database, String collection) {
        new SearchLauncher(tab.getShell(), connection, database, collection).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title depends on the scope. A null database gives the connection's toString(). A
        // null collection gives "db". Otherwise it gives "db.coll".
        shell.setText("Search in " + (database == null ? connection.toString()
                : collection == null ? database : database + "." + collection));
        // Closing the window stops the search before the next collection. A collection already
        // being searched still finishes its query.
        shell.addDisposeListener(e -> stopped = true);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        query = new Text(area, SWT.BORDER | SWT.SEARCH);
        query.setMessage("Text to find");
        query.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // DefaultSelection is Enter in the text field, so Enter and the button both start a
        // search.
        query.addListener(SWT.DefaultSelection, e -> start());
        search = new Button(area, SWT.PUSH);
        search.setText("Search");
        search.addListener(SWT.Selection, e -> start());

        results = new Table(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        results.setHeaderVisible(true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.widthHint = 700;
        data.heightHint = 350;
        results.setLayoutData(data);
        for (String title : new String[] { "Collection", "_id", "Field", "Value" }) {
            TableColumn column = new TableColumn(results, SWT.NONE);
            column.setText(title);
            column.setWidth(170);
        }
        status = new Label(area, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close is the only button, so buttonPressed closes the dialog whatever id it receives.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        close();
    }

    private void start() {
        String text = query.getText().trim();
        // A disabled Search button means a search is running. That makes a second Enter during a
        // search do nothing. Blank or whitespace-only text is ignored too.
        if (text.isEmpty() || !search.isEnabled()) {
            return;
        }
        results.removeAll();
        search.setEnabled(false);
        status.setText("Searching...");
        // The search runs off the UI thread, so every widget update below goes through
        // DisplayUtils.asyncExec.
        new NamedThread(() -> {
            int found = 0;
            String outcome;
            try {
                for (MongoCollection<Document> coll : collections()) {
                    if (stopped) {
                        // Returns without touching the status label, because the window is being
                        // disposed.
                        return;
                    }
                    found += search(coll, text);
                }
                // The total is the sum of the rows each collection listed, and each collection is
                // capped at MAX_MATCHES.
                outcome = found + " document(s) found.";
            } catch (Exception e) {
                Logger.error(e, "Search failed");
                outcome = "Search failed: " + e.getMessage();
            }
            // Copied to an effectively final variable so the lambda below can capture it.
            String message = outcome;
            DisplayUtils.asyncExec(results, () -> {
                status.setText(message);
                search.setEnabled(true);
            });
        }, "Search").start();
    }

    /** The collections in scope, system collections left out unless one was asked for. */
    private List<MongoCollection<Document>> collections() {
        List<MongoCollection<Document>> collections = new ArrayList<>();
        // A null database means every database name on the connection. Otherwise only the given
        // one is searched.
        for (String dbName : database == null ? connection.getDatabaseNames() : List.of(database)) {
            MongoDatabase db = connection.getDatabase(dbName);
            // A named collection is added as given, even a "system." one, because the prefix
            // filter below applies only to listed names.
            if (collection != null) {
                collections.add(db.getCollection(collection));
                continue;
            }
            for (String name : db.listCollectionNames()) {
                if (!name.startsWith("system.")) {
                    collections.add(db.getCollection(name));
                }
            }
        }
        return collections;
    }

    /** Lists the collection's documents whose string fields contain the text. */
    private int search(MongoCollection<Document> coll, String text) {
        // Holds no duplicates and keeps first-seen order. That order decides which field is
        // reported when a document matches in more than one.
        Set<String> fields = new LinkedHashSet<>();
        for (Document sample : coll.find().limit(SAMPLE_SIZE)) {
            // Only top-level fields are checked: strings nested in subdocuments or arrays are not
            // searched.
            sample.forEach((key, value) -> {
                if (value instanceof String) {
                    fields.add(key);
                }
            });
        }
        // A collection with no string fields in its sample, or no documents at all, is never
        // queried.
        if (fields.isEmpty()) {
            return 0;
        }
        // The text is quoted so that regex characters match literally: "a.b" finds only "a.b".
        // Option "i" makes the match case-insensitive.
        Document regex = new Document("$regex", Pattern.quote(text)).append("$options", "i");
        // One regex condition per sampled field, combined with $or, so a document matches if any
        // of those fields contains the text.
        List<Document> filter = fields.stream().map(field -> new Document(field, regex)).toList();
        // The same quoted, case-insensitive pattern in Java, used to find out which field of each
        // returned document matched.
        Pattern pattern = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
        String namespace = coll.getNamespace().getFullName();
        int found = 0;
        for (Document doc : coll.find(new Document("$or", filter)).limit(MAX_MATCHES)) {
            // Takes the first entry, in the document's own field order, that is a sampled string
            // field containing the text. If none is found, Field and Value are left empty.
            Map.Entry<String, Object> match = doc.entrySet().stream()
                    .filter(e -> fields.contains(e.getKey()) && e.getValue() instanceof String s && pattern.matcher(s).find())
                    .findFirst().orElse(null);
            // The row is built before asyncExec so the UI thread gets fixed values. A missing _id
            // shows as "null".
            String[] row = { namespace, String.valueOf(doc.get("_id")),
                    match == null ? "" : match.getKey(), match == null ? "" : (String) match.getValue() };
            DisplayUtils.asyncExec(results, () -> new TableItem(results, SWT.NONE).setText(row));
            found++;
        }
        return found;
    }
}
