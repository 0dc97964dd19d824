package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.Test;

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
import t3.utils.importexport.pipeline.target.CollectionImportTarget;
import t3.utils.transfer.TransferTask;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;
import t3.veltavio.options.QueryOptions;

/**
 * A plan of a MariaDB table (started by .ci/sql-hosts; the URL is {@code -Dtest.mariadb.url}),
 * its orders joined as an array and each order's product looked up, migrated into a MongoDB
 * stand-in collection gives a document per customer; so does the plan of the table and those its
 * foreign keys join.
 */
class SqlMigrationTest {

    private static final String URL = System.getProperty("test.mariadb.url", "jdbc:mariadb://127.0.0.1:3306/eldanex");

    @Test
    void joinedTablesBecomeDocumentsWithArrays() throws Exception {
        SqlConnector mariadb = new SqlConnector(SqlFormat.MYSQL, URL, "eldanex", "eldanex");
        DatabaseConnection sql = mariadb.attach();
        List<SqlStatement> setup = new ArrayList<>();
        for (String statement : List.of("DROP TABLE IF EXISTS mig_orders, mig_customers, mig_products",
                "CREATE TABLE mig_customers (id INT PRIMARY KEY, name VARCHAR(40))",
                "CREATE TABLE mig_orders (id INT PRIMARY KEY, customer_id INT REFERENCES mig_customers (id), sku VARCHAR(10), qty INT)",
                "CREATE TABLE mig_products (sku VARCHAR(10) PRIMARY KEY, title VARCHAR(40))",
                "INSERT INTO mig_customers VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cy')",
                "INSERT INTO mig_orders VALUES (10, 1, 'P', 2), (11, 1, 'I', 1), (12, 2, 'P', 5)",
                "INSERT INTO mig_products VALUES ('P', 'pen'), ('I', 'ink')")) {
            setup.add(() -> statement);
        }
        sql.executeBatch(setup);
        QueryPlan byKeys = QueryPlan.ofTable(sql, "mig_customers");
        mariadb.detach();

        List<Pair<String, Node2>> orderFields = List.of(
                new Pair<>("product", new ExpressionNode("product", new SourceColumn("p", "title"))),
                new Pair<>("qty", new ExpressionNode("qty", new SourceColumn("o", "qty"))));
        RelationNode orders = new RelationNode(new JoinSpec("c", new TableDataset("o", "mig_orders"),
                List.of(new JoinCondition("id", "customer_id")),
                List.of(new ColumnNode("o", new TableDataset("p", "mig_products"), List.of(new JoinCondition("sku", "sku"))))),
                new ChildrenNode(orderFields));
        List<Pair<String, Node2>> fields = List.of(
                new Pair<>("_id", new ExpressionNode("_id", new SourceColumn("c", "id"))),
                new Pair<>("name", new ExpressionNode("name", new SourceColumn("c", "name"))),
                new Pair<>("orders", orders));
        QueryPlan plan = new QueryPlan(new RelationNode(
                new JoinSpec(null, new TableDataset("c", "mig_customers"), List.of(), List.of()), new ChildrenNode(fields)));

        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection mongo = new Connection(info);
            mongo.connect();
            try {
                TaskRunner.runTransfer(new TransferTask(new SqlNodeExecutor(mariadb, plan, new QueryOptions()),
                        new CollectionImportTarget(mongo, "shop", "customers")));
                List<String> documents = new ArrayList<>();
                mongo.getDatabase("shop").getCollection("customers").find().sort(new Document("_id", 1))
                        .forEach(document -> documents.add(document.toJson()));
                assertEquals(List.of(
                        "{\"_id\": 1, \"name\": \"Ann\", \"orders\": [{\"product\": \"pen\", \"qty\": 2}, {\"product\": \"ink\", \"qty\": 1}]}",
                        "{\"_id\": 2, \"name\": \"Bob\", \"orders\": [{\"product\": \"pen\", \"qty\": 5}]}",
                        "{\"_id\": 3, \"name\": \"Cy\", \"orders\": []}"), documents);

                TaskRunner.runTransfer(new TransferTask(new SqlNodeExecutor(mariadb, byKeys, new QueryOptions()),
                        new CollectionImportTarget(mongo, "shop", "byKeys")));
                Document bob = mongo.getDatabase("shop").getCollection("byKeys").find(new Document("id", 2))
                        .projection(new Document("_id", 0)).first();
                assertEquals("{\"id\": 2, \"name\": \"Bob\", \"mig_orders\": [{\"id\": 12, \"customer_id\": 2, \"sku\": \"P\", "
                        + "\"qty\": 5}]}", bob.toJson());
            } finally {
                mongo.close();
            }
        }
    }
}
