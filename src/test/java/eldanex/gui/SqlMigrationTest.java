/*
 * Migrates SQL tables into MongoStandIn collections in four ways. @BeforeAll creates the
 * customers, orders and products tables in MariaDB and redirects user.home, and @AfterAll restores
 * it. Three tests build a QueryPlan, either by hand or with QueryPlan.ofTable from the live
 * foreign keys, and pass it to migrate. migrate runs TaskRunner.runTransfer from a SqlNodeExecutor
 * into a CollectionImportTarget on a fresh server and reads the documents back as sorted JSON. The
 * window test schedules answer before calling TaskRunner.migrateFromSql, so a timer fills the
 * migration dialog and then reads the dialog that reports the result. All tests need reachable
 * MariaDB and PostgreSQL servers.
 */
package eldanex.gui;

import static eldanex.gui.DialogPolls.controls;
import static eldanex.gui.DialogPolls.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.mongo.MongoStandIn;
import t3.utils.al.ChildrenNode;
import t3.utils.al.ColumnNode;
import t3.utils.al.ExpressionNode;
import t3.utils.al.ExpressionNode.SourceColumn;
import t3.utils.al.JoinCondition;
import t3.utils.al.JoinSpec;
import t3.utils.al.Node2;
import t3.utils.al.QueryPlan;
import t3.utils.al.RelationNode;
import t3.utils.al.TableDataset;
import t3.utils.al.exec.SqlNodeExecutor;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.importexport.pipeline.target.CollectionImportTarget;
import t3.utils.transfer.TransferTask;
import t3.utils.tree.CollectionTarget;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;
import t3.veltavio.options.QueryOptions;

/**
 * MariaDB tables (started by .ci/sql-hosts; the URL is {@code -Dtest.mariadb.url}) migrated into a
 * MongoDB stand-in: a plan with the customers' orders joined as an array and each order's product
 * looked up gives a document per customer; from the window (below the migration's licence gate),
 * a table and the table whose foreign key references it.
 */
class SqlMigrationTest {

    /**
     * The system property overrides this default; every MariaDB test, the window dialog included,
     * uses the same URL.
     */
    private static final String URL = System.getProperty("test.mariadb.url", "jdbc:mariadb://127.0.0.1:3306/eldanex");
    /**
     * answer picks dialogs by comparing their title with this text.
     */
    private static final String KIND = "SQL to MongoDB Migration";

    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void createTables() throws Exception {
        // The home directory is kept here so that @AfterAll can put it back.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        SqlConnector mariadb = new SqlConnector(SqlFormat.MYSQL, URL, "eldanex", "eldanex");
        DatabaseConnection sql = mariadb.attach();
        // The tables are dropped first so that repeated runs start from the same rows. Customer 3
        // has no orders, customer 1 has orders 10 (P) and 11 (I), and customer 2 has order 12 (P).
        execute(sql, "DROP TABLE IF EXISTS mig_orders, mig_customers, mig_products",
                "CREATE TABLE mig_customers (id INT PRIMARY KEY, name VARCHAR(40))",
                "CREATE TABLE mig_orders (id INT PRIMARY KEY, customer_id INT REFERENCES mig_customers (id), sku VARCHAR(10), qty INT)",
                "CREATE TABLE mig_products (sku VARCHAR(10) PRIMARY KEY, title VARCHAR(40))",
                "INSERT INTO mig_customers VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cy')",
                "INSERT INTO mig_orders VALUES (10, 1, 'P', 2), (11, 1, 'I', 1), (12, 2, 'P', 5)",
                "INSERT INTO mig_products VALUES ('P', 'pen'), ('I', 'ink')");
        mariadb.detach();
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void joinedTablesBecomeDocumentsWithArrays() throws Exception {
        // Each order element is built from the product's title, taken from alias p, and the
        // order's qty, taken from alias o.
        List<Pair<String, Node2>> orderFields = List.of(
                new Pair<>("product", new ExpressionNode("product", new SourceColumn("p", "title"))),
                new Pair<>("qty", new ExpressionNode("qty", new SourceColumn("o", "qty"))));
        // The orders alias o is tied to the customers alias c by pairing id with customer_id. The
        // products alias p is joined under o on sku, so each order element can read p.title.
        RelationNode orders = new RelationNode(new JoinSpec("c", new TableDataset("o", "mig_orders"),
                List.of(new JoinCondition("id", "customer_id")),
                List.of(new ColumnNode("o", new TableDataset("p", "mig_products"), List.of(new JoinCondition("sku", "sku"))))),
                new ChildrenNode(orderFields));
        List<Pair<String, Node2>> fields = List.of(
                new Pair<>("_id", new ExpressionNode("_id", new SourceColumn("c", "id"))),
                new Pair<>("name", new ExpressionNode("name", new SourceColumn("c", "name"))),
                new Pair<>("orders", orders));
        // The root relation has no parent alias and no join conditions, so it yields one document
        // per customers row.
        QueryPlan plan = new QueryPlan(new RelationNode(
                new JoinSpec(null, new TableDataset("c", "mig_customers"), List.of(), List.of()), new ChildrenNode(fields)));

        SqlConnector mariadb = new SqlConnector(SqlFormat.MYSQL, URL, "eldanex", "eldanex");
        // Customer 3 still gets an orders field, holding an empty array, and customer 1's orders
        // keep the order 10 then 11.
        assertEquals(List.of(
                "{\"_id\": 1, \"name\": \"Ann\", \"orders\": [{\"product\": \"pen\", \"qty\": 2}, {\"product\": \"ink\", \"qty\": 1}]}",
                "{\"_id\": 2, \"name\": \"Bob\", \"orders\": [{\"product\": \"pen\", \"qty\": 5}]}",
                "{\"_id\": 3, \"name\": \"Cy\", \"orders\": []}"), migrate(mariadb, plan, "customers", new Document(), "_id"));
    }

    @Test
    void eachForeignKeyToTheTableGivesItsOwnArray() throws Exception {
        SqlConnector mariadb = new SqlConnector(SqlFormat.MYSQL, URL, "eldanex", "eldanex");
        DatabaseConnection sql = mariadb.attach();
        // mig_transfers has two foreign keys to mig_people under the constraint names sender and
        // receiver. Transfer 10 goes from person 1 to person 2.
        execute(sql, "DROP TABLE IF EXISTS mig_transfers, mig_people",
                "CREATE TABLE mig_people (id INT PRIMARY KEY)",
                "CREATE TABLE mig_transfers (id INT PRIMARY KEY, from_id INT, to_id INT, "
                        + "CONSTRAINT sender FOREIGN KEY (from_id) REFERENCES mig_people (id), "
                        + "CONSTRAINT receiver FOREIGN KEY (to_id) REFERENCES mig_people (id))",
                "INSERT INTO mig_people VALUES (1), (2)", "INSERT INTO mig_transfers VALUES (10, 1, 2)");
        // ofTable reads the schema through sql, so the plan is built before the connector
        // detaches.
        QueryPlan plan = QueryPlan.ofTable(sql, "mig_people");
        mariadb.detach();

        // Each foreign key gives its own array, named after the referencing table and the
        // constraint. Person 1 appears in the sender array, person 2 in the receiver array, and
        // the other array is empty in each case.
        assertEquals(List.of("{\"id\": 1, \"mig_transfers_receiver\": [], "
                + "\"mig_transfers_sender\": [{\"id\": 10, \"from_id\": 1, \"to_id\": 2}]}",
                "{\"id\": 2, \"mig_transfers_receiver\": [{\"id\": 10, \"from_id\": 1, \"to_id\": 2}], "
                + "\"mig_transfers_sender\": []}"), migrate(mariadb, plan, "people", new Document("_id", 0), "id"));
    }

    @Test
    void numericKeyJoinsInPostgres() throws Exception {
        String url = System.getProperty("test.postgres.url", "jdbc:postgresql://127.0.0.1:5432/eldanex");
        SqlConnector postgres = new SqlConnector(SqlFormat.POSTGRE, url, "eldanex", "eldanex");
        DatabaseConnection sql = postgres.attach();
        // The keys are NUMERIC(12, 2) with a fractional value, 1.5, so the join has to match
        // decimal keys exactly.
        execute(sql, "DROP TABLE IF EXISTS mig_payments, mig_accounts",
                "CREATE TABLE mig_accounts (id NUMERIC(12, 2) PRIMARY KEY, name VARCHAR(40))",
                "CREATE TABLE mig_payments (id INT PRIMARY KEY, account_id NUMERIC(12, 2), amount INT)",
                "INSERT INTO mig_accounts VALUES (1.5, 'Ann'), (2, 'Bob')",
                "INSERT INTO mig_payments VALUES (10, 1.5, 7), (11, 2, 3)");
        postgres.detach();
        RelationNode payments = new RelationNode(new JoinSpec("a", new TableDataset("p", "mig_payments"),
                List.of(new JoinCondition("id", "account_id")), List.of()),
                new ChildrenNode(List.of(new Pair<>("amount", new ExpressionNode("amount", new SourceColumn("p", "amount"))))));
        QueryPlan plan = new QueryPlan(new RelationNode(new JoinSpec(null, new TableDataset("a", "mig_accounts"), List.of(),
                List.of()), new ChildrenNode(List.of(new Pair<>("name", new ExpressionNode("name", new SourceColumn("a", "name"))),
                new Pair<>("payments", payments)))));

        // Account 1.5 gets payment 7 and account 2 gets payment 3. _id is projected away and the
        // rows are sorted by name.
        assertEquals(List.of("{\"name\": \"Ann\", \"payments\": [{\"amount\": 7}]}",
                "{\"name\": \"Bob\", \"payments\": [{\"amount\": 3}]}"),
                migrate(postgres, plan, "accounts", new Document("_id", 0), "name"));
    }

    @Test
    void windowMigratesATableWithTheTableReferencingIt() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection mongo = ConnectionManager.getInstance().connect(info);
            AppWindow window = new AppWindow(display);
            window.open();
            try {
                String[] told = new String[1];
                // The poll is scheduled first, so it runs from the event loop while migrateFromSql
                // waits on its dialog.
                answer(display, dialog -> {
                    // The first four Text controls, in layout order, take the URL, the two
                    // credentials and the table name.
                    List<Text> texts = controls(dialog).stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
                    texts.get(0).setText(URL);
                    texts.get(1).setText("eldanex");
                    texts.get(2).setText("eldanex");
                    texts.get(3).setText("mig_customers");
                    press(dialog, "OK");
                    // then the dialog that tells how the task ended
                    answer(display, end -> {
                        // told is set to "" before the labels are appended, so null still means
                        // the closing dialog has not been read yet.
                        told[0] = "";
                        controls(end).forEach(c -> told[0] += c instanceof Label l ? l.getText() : "");
                        press(end, "OK");
                    });
                });
                assertTrue(TaskRunner.migrateFromSql(new CollectionTarget(mongo, "shop", null, null), "shop"));
                long end = System.currentTimeMillis() + 20_000;
                while (told[0] == null && System.currentTimeMillis() < end) {
                    if (!display.readAndDispatch()) {
                        Thread.sleep(20);
                    }
                }
                // String.valueOf turns a missing report into "null", so the assertion fails with a
                // message instead of throwing. Three documents means one per customer.
                assertTrue(String.valueOf(told[0]).contains("3 documents written to shop.mig_customers"), told[0]);
                Document bob = mongo.getDatabase("shop").getCollection("mig_customers").find(new Document("id", 2))
                        .projection(new Document("_id", 0)).first();
                // The array built from the foreign key is named after the referencing table and
                // holds customer 2's single order row.
                assertEquals("{\"id\": 2, \"name\": \"Bob\", \"mig_orders\": [{\"id\": 12, \"customer_id\": 2, \"sku\": \"P\", "
                        + "\"qty\": 5}]}", bob.toJson());
            } finally {
                AppWindow.getShell().close();
            }
        }
    }

    /** Answers the next dialog of the migration's title, as soon as it shows. */
    private static void answer(Display display, Consumer<Shell> answer) {
        // The one-element array lets the lambda schedule itself again every 50 ms until a matching
        // dialog shows up. Only the first visible, undisposed shell with the title, other than the
        // main window, gets answered, and polling stops after that.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (shell != AppWindow.getShell() && !shell.isDisposed() && shell.isVisible() && KIND.equals(shell.getText())) {
                    answer.accept(shell);
                    return;
                }
            }
            display.timerExec(50, poll[0]);
        };
        display.timerExec(50, poll[0]);
    }

    /** Runs the statements on the SQL database as one batch. */
    private static void execute(DatabaseConnection sql, String... statements) throws Exception {
        List<SqlStatement> setup = new ArrayList<>();
        for (String statement : statements) {
            // Each statement is wrapped as a SqlStatement lambda that returns its own text.
            setup.add(() -> statement);
        }
        sql.executeBatch(setup);
    }

    /**
     * Migrates the plan's rows from the SQL database into shop's collection on a MongoDB stand-in;
     * answers the documents read back as JSON, with the projection, by the sort field.
     */
    private static List<String> migrate(SqlConnector sql, QueryPlan plan, String collection, Document projection,
            String sortField) throws Exception {
        // Each call starts a new server, so every test's collection starts empty.
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection mongo = new Connection(info);
            mongo.connect();
            try {
                TaskRunner.runTransfer(new TransferTask(new SqlNodeExecutor(sql, plan, new QueryOptions()),
                        new CollectionImportTarget(mongo, "shop", collection)));
                List<String> documents = new ArrayList<>();
                mongo.getDatabase("shop").getCollection(collection).find().projection(projection)
                        .sort(new Document(sortField, 1)).forEach(document -> documents.add(document.toJson()));
                return documents;
            } finally {
                // The client is closed before the try-with-resources closes the server.
                mongo.close();
            }
        }
    }
}
