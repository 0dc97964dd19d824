/*
 * Runs a real export of two order documents into a PostgreSQL database and reads the result back
 * with JDBC. The documents pass through DocumentConverter and SchemaAnalyzer to a TargetSchema,
 * and SqlExportMapping maps that schema to tables with DROP_CASCADE. DatabaseExporter then creates
 * the tables in run(), writes each record with exportRecord and finishes with close(). The test
 * joins the parent and child tables, then checks the exporter's list of executed statements, which
 * holds the statements that undo the export.
 */
package app.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.SchemaAnalyzer;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.sqlexport.mongomappings.SqlExportMapping;
import t3.utils.sqlexport.target.TargetDatabase;
import t3.utils.sqlexport.target.TargetSchema;
import t3.utils.transfer.DocumentConverter;
import t3.veltavio.SqlFormat;
import t3.veltavio.connector.SqlConnector;

/**
 * A collection with an embedded array exported to PostgreSQL (started by .ci/sql-hosts; the URL is
 * {@code -Dtest.postgres.url}) gives a parent table and a child table of the array's elements.
 */
class DatabaseExporterTest {

    /**
     * Falls back to a local default URL when the property is not given.
     */
    private static final String URL = System.getProperty("test.postgres.url",
            "jdbc:postgresql://127.0.0.1:5432/eldanex");

    @Test
    void embeddedArrayBecomesChildRowsInPostgres() throws Exception {
        List<Document> orders = List.of(
                new Document("_id", 1).append("customer", "Ann").append("items",
                        List.of(new Document("sku", "A-1").append("qty", 2), new Document("sku", "B-2").append("qty", 1))),
                new Document("_id", 2).append("customer", "Bob").append("items",
                        List.of(new Document("sku", "C-3").append("qty", 5))));
        SqlConnector postgres = new SqlConnector(SqlFormat.POSTGRE, URL, "eldanex", "eldanex");
        // The same converted documents are both analysed for the schema and exported later, so the
        // tables fit the records.
        TargetSchema schema = new TargetSchema(new TargetDatabase(postgres), SchemaAnalyzer.analyze("orders",
                orders.stream().map(DocumentConverter::convert).toList(), false, false, false));
        DatabaseExporter exporter = new DatabaseExporter(postgres, null,
                new SqlExportMapping(schema, DropMode.DROP_CASCADE), null, true, Map.of());
        // The call order is run() before any exportRecord and close() after the last one; the
        // check below runs only once close() has returned.
        exporter.run();
        for (Document order : orders) {
            exporter.exportRecord(DocumentConverter.convert(order), null);
        }
        exporter.close();

        // Joining on _parent and ordering by parent id and then _index gives one line per array
        // element, in array order.
        try (Connection sql = DriverManager.getConnection(URL, "eldanex", "eldanex");
                ResultSet rows = sql.createStatement().executeQuery("SELECT o._id, o.customer, i._index, i.sku, i.qty "
                        + "FROM orders o JOIN orders_items i ON i._parent = o._id ORDER BY o._id, i._index")) {
            List<String> joined = new ArrayList<>();
            while (rows.next()) {
                joined.add(rows.getString(1) + " " + rows.getString(2) + " " + rows.getInt(3) + " " + rows.getString(4)
                        + " " + rows.getInt(5));
            }
            // Order 1 has two items, at indices 0 and 1, and order 2 has one item, at index 0:
            // three rows in all.
            assertEquals(List.of("1 Ann 0 A-1 2", "1 Ann 1 B-2 1", "2 Bob 0 C-3 5"), joined);
        }
        // the undo list drops what the export created: the newest batch (the foreign key) first
        List<String> undo = new ArrayList<>();
        for (Object statement : exporter.getExecutedStatements()) {
            // The list's elements are typed as Object, so each is cast to SqlStatement to render
            // it; strip() removes surrounding whitespace.
            undo.add(((t3.veltavio.SqlStatement) statement).toSqlString().strip());
        }
        // The child table goes before the parent table it referred to.
        assertEquals(List.of("ALTER TABLE \"orders_items\"\nDROP CONSTRAINT \"fk_orders_items__parent\";",
                "DROP TABLE \"orders_items\";", "DROP TABLE \"orders\";"), undo);
    }
}
