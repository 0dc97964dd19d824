/*
 * Fills a MongoStandIn collection whose four documents have mixed field types, then runs the
 * Schema analysis tab on it. Because the analysis finishes asynchronously, the test pumps SWT
 * events until the tab's result field is set. It then checks each field's type shares, the dotted
 * paths of nested fields and the status text. Finally, SERVICE.queryHandler is swapped for a
 * lambda that captures the query built by the drill-down calls, and that query is run against the
 * collection.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStandIn;
import t3.app.stats.FieldStats;
import t3.app.stats.TypeStats;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;

/**
 * Schema analysis of a stand-in collection with mixed types, through the Schema analysis tab
 * (opened below the licence gate of its menu item).
 */
class SchemaAnalysisTest {

    @Test
    void analysisGivesEachFieldsTypesWithTheirShareAndItsDrillDownQueries() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = new Connection(info);
            connection.connect();
            var items = connection.getDatabase("shop").getCollection("items");
            // qty is Int32 in documents 1 and 3, giving 2 of 4 = 0.5, String in document 2 (0.25)
            // and Int64 in document 4 through the long 8L (0.25).
            items.insertOne(new Document("_id", 1).append("qty", 5).append("address", new Document("city", "Oslo")));
            // address appears in 2 of 4 documents, so address.city has a global share of 0.5 but a
            // share of 1.0 within address.
            items.insertOne(new Document("_id", 2).append("qty", "five").append("address", new Document("city", "Rome")));
            items.insertOne(new Document("_id", 3).append("qty", 7));
            // tags holds an array of subdocuments, and its inner field is reported as tags.n with
            // no array index in the path.
            items.insertOne(new Document("_id", 4).append("qty", 8L).append("tags", List.of(new Document("n", 1))));
            Shell shell = new Shell(display);
            try {
                SchemaAnalysisTab tab = new SchemaAnalysisTab(shell, connection, "shop", "items");
                tab.all.setSelection(true);
                tab.start();
                long end = System.currentTimeMillis() + 10_000;
                // readAndDispatch returns false when no event is waiting, and the 10 ms sleep then
                // keeps the loop from spinning. If 10 000 ms pass first, result stays null and the
                // next assertion fails with a NullPointerException.
                while (tab.result == null && System.currentTimeMillis() < end) {
                    if (!display.readAndDispatch()) {
                        Thread.sleep(10);
                    }
                }
                assertEquals(4, tab.result.getCount());
                FieldStats qty = field(tab.result.getFields(), "qty");
                // The joined string fixes both the order of the types and their shares.
                assertEquals("Int32=0.5, String=0.25, Int64=0.25", qty.getTypes().stream()
                        .map(t -> t.getTypeName() + "=" + t.getProbability()).collect(Collectors.joining(", ")));
                FieldStats city = field(field(tab.result.getFields(), "address").getFields(), "city");
                assertEquals("address.city", city.getPath());
                assertEquals(0.5, city.getGlobalProbability());
                assertEquals(1.0, city.getProbabilityInParent());
                assertEquals("tags.n", field(field(tab.result.getFields(), "tags").getFields(), "n").getPath());
                assertEquals("Analysed 4 documents", tab.status.getText());

                // the drill-down queries pick the documents with a type of value, or missing a field
                Document[] query = new Document[1];
                // A one-element array is used because the lambda cannot assign a local variable;
                // the handler keeps the query instead of opening it.
                SchemaAnalysisTab.SERVICE.queryHandler = (stats, q, handler) -> query[0] = q;
                // Index 1 is String in the order asserted above, so the query must match only
                // document 2.
                TypeStats text = qty.getTypes().get(1);
                SchemaAnalysisTab.SERVICE.queryDocuments(tab.result, text, Optional.empty(), opened -> { });
                assertEquals(List.of(2), ids(items.find(query[0])));
                // city's parent is address, so this node query picks the documents with no
                // address: 3 and 4.
                SchemaAnalysisTab.SERVICE.queryNode(tab.result, city.getParent(), opened -> { });
                assertEquals(List.of(3, 4), ids(items.find(query[0])));
            } finally {
                // The shell and connection are released even on failure, and the
                // try-with-resources then closes the server.
                shell.dispose();
                connection.close();
            }
        }
    }

    private static FieldStats field(List<FieldStats> fields, String name) {
        // orElseThrow fails the test with NoSuchElementException when no field has the name.
        return fields.stream().filter(f -> f.getName().equals(name)).findFirst().orElseThrow();
    }

    private static List<Object> ids(Iterable<Document> documents) {
        List<Object> ids = new java.util.ArrayList<>();
        // The ids are collected in cursor order, which the assertions compare as lists.
        documents.forEach(d -> ids.add(d.get("_id")));
        return ids;
    }
}
