/*
 * Imports SQL tables into a Mongo collection through the handler that SqlImportTab creates,
 * driving it as a user would and then reading the collection back. Each test builds its source
 * table anew with table and gives the handler the connector. It then picks the table, waits for
 * the preview, and sets field mappings, masking rules or the nesting box before runImport. setUp
 * and tearDown give every test its own home folder, MongoStandIn server, connection and Shell, and
 * undo them afterwards.
 */
package t3.utils.export.sqlimport;

import static eldanex.gui.DialogPolls.button;
import static eldanex.gui.DialogPolls.controls;
import static eldanex.gui.DialogPolls.onDialog;
import static eldanex.gui.DialogPolls.press;
import static eldanex.gui.DialogPolls.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.FieldType;
import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.ui.ParamMap;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;

/**
 * The SQL import tab: MariaDB and PostgreSQL tables (started by .ci/sql-hosts; the URLs are
 * {@code -Dtest.mariadb.url} and {@code -Dtest.postgres.url}) imported into a stand-in collection:
 * with a column renamed, one left out and two retyped (the INT key as a string, a string of digits
 * as a number); a PostgreSQL table chosen by its catalog and schema; masked by the rules set in its
 * Data Masking dialog (below the licence gate of its button); dotted names as nested documents.
 */
class SqlImportTest {

    /**
     * The SQL servers come from system properties, with a local default used when a property is
     * not set.
     */
    private static final String URL = System.getProperty("test.mariadb.url", "jdbc:mariadb://127.0.0.1:3306/eldanex");
    private static final String POSTGRES_URL = System.getProperty("test.postgres.url", "jdbc:postgresql://127.0.0.1:5432/eldanex");

    @TempDir
    Path home;
    private String savedHome;
    private MongoStandIn standIn;
    private Connection mongo;
    private Shell shell;
    private ScriptHost host;

    @BeforeEach
    void setUp() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        standIn = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        mongo = new Connection(info);
        mongo.connect();
        shell = new Shell(Display.getDefault());
        // The handler is built from a ParamMap of name and value pairs: its parent shell, the
        // Mongo connection, and the target database and collection.
        host = (ScriptHost) new SqlImportTab().createHandler(new ParamMap("parent", shell,
                "connection", mongo, "database", "shop", "collection", "people"));
    }

    @AfterEach
    void tearDown() throws Exception {
        // The client is closed before the server it talks to, and user.home is restored last.
        mongo.close();
        shell.dispose();
        standIn.close();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void tableImportsAsMappedDocuments() throws Exception {
        host.sourceConnection = table(SqlFormat.MYSQL, URL, "imp_people",
                "id INT PRIMARY KEY, name VARCHAR(40), note VARCHAR(40), age VARCHAR(3)", "(1, 'Ann', 'x', '34'), (2, 'Bob', 'y', '7')");
        // No catalog or schema is given, so the table is found by its name alone.
        host.setSourceTable(null, null, "imp_people");
        previewed();
        // For each checked field: id becomes the string _id, name is renamed fullName, and age is
        // read as an int; any other column, note here, is unchecked and left out.
        for (Object row : host.fieldsViewer.getCheckedElements()) {
            ItemType item = (ItemType) row;
            if (item.getLabel().equals("id")) {
                item.setName("_id");
                item.setType(FieldType.STRING);
            } else if (item.getLabel().equals("name")) {
                item.setName("fullName");
            } else if (item.getLabel().equals("age")) {
                item.setType(FieldType.NUMBER_INT);
            } else {
                item.setChecked(false);
            }
        }
        host.runImport();
        // The key comes out as the string "1" and age as the number 34, though the age column
        // holds text.
        assertEquals(List.of("{\"_id\": \"1\", \"fullName\": \"Ann\", \"age\": 34}",
                "{\"_id\": \"2\", \"fullName\": \"Bob\", \"age\": 7}"), imported());
    }

    @Test
    void postgresTableChosenInTheTableDialogImports() throws Exception {
        host.sourceConnection = table(SqlFormat.POSTGRE, POSTGRES_URL, "imp_pg_people",
                "id INT PRIMARY KEY, name VARCHAR(40)", "(1, 'Ann'), (2, 'Bob')");
        // onDialog takes the work to do in the dialog with an empty title, and then the action
        // that opens it, a click on Table...; the table is picked by name from the dialog's first
        // list.
        onDialog("", dialog -> {
            org.eclipse.swt.widgets.List tables = controls(dialog).stream().filter(org.eclipse.swt.widgets.List.class::isInstance)
                    .map(org.eclipse.swt.widgets.List.class::cast).findFirst().orElseThrow();
            tables.select(tables.indexOf("imp_pg_people"));
            press(dialog, "OK");
        }, () -> button(host, "Table...").notifyListeners(SWT.Selection, new Event()));
        previewed();

        host.runImport();

        // No column maps to _id, so the server adds its own; withoutIds strips it before the
        // comparison.
        assertEquals(List.of("{\"id\": 1, \"name\": \"Ann\"}", "{\"id\": 2, \"name\": \"Bob\"}"), withoutIds(imported()));
    }

    @Test
    void importWritesTheValuesMaskedByTheRulesOfItsDataMaskingDialog() throws Exception {
        host.sourceConnection = table(SqlFormat.MYSQL, URL, "imp_masked",
                "id INT PRIMARY KEY, name VARCHAR(40)", "(1, 'Ann'), (2, 'Bob')");
        host.setSourceTable(null, null, "imp_masked");
        previewed();
        // The unit is taken before the licence gate so that its rule count can be checked
        // afterwards.
        MaskingUnit unit = host.settings.getMaskingConfig().getMaskingUnit();
        onDialog("Eldanex", dialog -> press(dialog, "OK"),
                () -> button(host, "Data Masking...").notifyListeners(SWT.Selection, new Event()));
        assertEquals(0, unit.getSettings().getMaskedFieldCount(), "the licence gate lets no rule be set");

        // The masking dialog is then opened directly on the same unit, without blocking, so the
        // rule set here is the one the import uses.
        ImportMaskingDialog masking = new ImportMaskingDialog(shell, unit);
        masking.setBlockOnOpen(false);
        masking.open();
        // Row 1 of the field table is the name column, showing its name and its type.
        TableItem name = masking.fields.getItem(1);
        assertEquals("name String", name.getText(0) + " " + name.getText(1));
        masking.fields.setSelection(name);
        masking.ruleChoice.select(masking.ruleChoice.indexOf("Redaction"));
        // Apply stores the chosen rule, which then shows in the row's third column.
        button(masking.getShell(), "Apply").notifyListeners(SWT.Selection, new Event());
        assertEquals("Redaction", masking.fields.getItem(1).getText(2));
        masking.close();
        host.runImport();

        // Redaction writes three asterisks in place of each name.
        assertEquals(List.of("{\"id\": 1, \"name\": \"***\"}", "{\"id\": 2, \"name\": \"***\"}"), withoutIds(imported()));
    }

    @Test
    void dottedNameGivesANestedFieldOnlyWithTheBoxTicked() throws Exception {
        // The backquotes let the column name hold a dot.
        host.sourceConnection = table(SqlFormat.MYSQL, URL, "imp_dotted",
                "id INT PRIMARY KEY, `address.city` VARCHAR(40)", "(1, 'Oslo')");
        host.setSourceTable(null, null, "imp_dotted");
        previewed();
        // The nesting option is the first check box among the handler's controls, and it starts
        // ticked.
        Button nested = (Button) controls(host).stream().filter(c -> c instanceof Button b && (b.getStyle() & SWT.CHECK) != 0)
                .findFirst().orElseThrow();
        assertTrue(nested.getSelection(), "the box shows the option, on");

        host.runImport();
        assertEquals(List.of("{\"id\": 1, \"address\": {\"city\": \"Oslo\"}}"), withoutIds(imported()));

        // Dropping the collection lets the second import be checked from empty.
        mongo.getDatabase("shop").getCollection("people").drop();
        nested.setSelection(false);
        // setSelection sends no event, so the Selection event is sent by hand for the handler to
        // see the change.
        nested.notifyListeners(SWT.Selection, new Event());
        // With nesting off, the dotted name is refused and listed in fieldErrors.
        waitFor(() -> host.fieldErrors.containsKey("address.city"));
        previewed();
        assertEquals("", host.previewPanel.text.getText(), "the refused names' preview ends empty");
        host.runImport();
        // With the field refused, nothing is written to the collection.
        assertEquals(List.of(), imported());
    }

    /** Waits for the preview's rows, as the preview and the import share the SQL connection. */
    private void previewed() {
        // Ends once the preview text is no longer Loading..., whatever it holds by then.
        waitFor(() -> !host.previewPanel.text.getText().equals("Loading..."));
    }

    /** A new table of the columns and rows given, and the connector to its database. */
    private static SqlConnector table(SqlFormat format, String url, String name, String columns, String rows) throws Exception {
        SqlConnector connector = new SqlConnector(format, url, "eldanex", "eldanex");
        // attach opens a connection for the setup, and detach releases it, so the connector is
        // returned detached.
        DatabaseConnection sql = connector.attach();
        List<SqlStatement> setup = new ArrayList<>();
        for (String statement : List.of("DROP TABLE IF EXISTS " + name, "CREATE TABLE " + name + " (" + columns + ")",
                "INSERT INTO " + name + " VALUES " + rows)) {
            // SqlStatement is given as a lambda that returns the text; the loop variable is fresh
            // on each pass, so each lambda keeps its own statement.
            setup.add(() -> statement);
        }
        // Drop, create and insert run as one batch in that order, so each run starts with exactly
        // the rows given.
        sql.executeBatch(setup);
        connector.detach();
        return connector;
    }

    /** The documents of the target collection as JSON, by _id. */
    private List<String> imported() {
        List<String> documents = new ArrayList<>();
        // Sorting by _id gives a fixed order, and toJson writes the fields in their stored order.
        mongo.getDatabase("shop").getCollection("people").find().sort(new Document("_id", 1))
                .forEach(document -> documents.add(document.toJson()));
        return documents;
    }

    /** The documents without the _id the server put last in them, in the order of their "id". */
    private static List<String> withoutIds(List<String> documents) {
        // The regex removes the first _id written as an object, which has no inner braces; sorting
        // the strings then orders them by their leading id when those ids are single digits.
        return documents.stream().map(json -> json.replaceFirst(", \"_id\": \\{[^}]*\\}", "")).sorted().toList();
    }
}
