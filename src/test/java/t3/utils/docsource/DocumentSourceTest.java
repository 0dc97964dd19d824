/*
 * Reads documents through each kind of document source and checks what comes out. The database,
 * cursor and cached sources run against a MongoStandIn server reached through a Connection. The
 * CSV source reads a file written to a JUnit temporary folder. The filtered reader takes a
 * ResultQueue of document and flag pairs. Every reader is drained the same way, by readAll, and
 * each source is closed once its reader is exhausted.
 */
package t3.utils.docsource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.utils.document.DocumentNode2;
import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.export.ExportSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.query.command.CollectionRef;

class DocumentSourceTest {

    @TempDir
    Path dir;

    /**
     * Calls next only while hasNext is true, so the list holds exactly what the reader yields, in
     * its order.
     */
    private static List<DocumentNode2> readAll(DocumentReader reader) {
        List<DocumentNode2> docs = new ArrayList<>();
        while (reader.hasNext()) {
            docs.add(reader.next());
        }
        return docs;
    }

    /**
     * Builds a document with one string field, name, so that readers' outputs can be compared by
     * that field.
     */
    private static DocumentNode2 doc(String name) {
        DocumentNode2 doc = new DocumentNode2();
        doc.addChild(new app.utils.document.DocumentNode("name", app.utils.document.FieldType.STRING, name));
        return doc;
    }

    @Test
    void mongoSourcesReadEveryDocumentAndLeaveTheCollection() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = new Connection(info);
            connection.connect();
            try {
                MongoCollection<Document> items = connection.getDatabase("shop").getCollection("items");
                for (int i = 1; i <= 5; i++) {
                    items.insertOne(new Document("_id", i).append("name", "item" + i).append("tags", List.of("a", "b")));
                }
                connection.getDatabase("shop").createCollection("empty");

                // A copy's source: closeOnFinish and statistics on, as TransferTaskFactory builds it.
                DatabaseDocumentSource source = new DatabaseDocumentSource(connection, CollectionRef.of(connection, "shop", "items"), true, true);
                source.start(status -> { });
                assertEquals(5L, source.count());
                DocumentReader reader = source.createReader();
                List<DocumentNode2> docs = readAll(reader);
                assertFalse(reader.hasNext());
                source.close();
                // getKeyValue yields each document's _id, so the five inserted ids must come back
                // in ascending order.
                assertEquals(List.of(1, 2, 3, 4, 5), docs.stream().map(d -> d.getKeyValue()).toList());
                assertEquals("item3", docs.get(2).get("name"));
                // position counts the documents handed out, five here, and keeps that value after
                // the reader is spent.
                assertEquals(5L, reader.position());
                assertTrue(connection.getDatabaseNames().contains("shop"));
                assertEquals(5L, items.countDocuments(), "the source collection must survive the read");

                // An empty collection has no average size: the batch estimate must not divide by it.
                DatabaseDocumentSource empty = new DatabaseDocumentSource(connection, CollectionRef.of(connection, "shop", "empty"), true, true);
                assertFalse(empty.createReader().hasNext());
                empty.close();
                // Called directly with a pair holding null and an exception, the estimate comes
                // out as 0 rather than failing.
                assertEquals(0, DatabaseDocumentSource.calculateBatchSize("shop", "empty", new Pair<>(null, new Exception())));

                // An open cursor, and cached documents followed by the rest of a cursor.
                CursorDocumentSource cursor = new CursorDocumentSource(items.find().sort(new Document("_id", 1)).iterator());
                assertEquals(5, readAll(cursor.createReader()).size());
                cursor.close();
                // The cached list is read first, then the cursor, which matches only _id 4 and 5,
                // giving first, item4, item5.
                CachedDocumentSource cached = new CachedDocumentSource(List.of(doc("first")),
                        items.find(new Document("_id", new Document("$gt", 3))).sort(new Document("_id", 1)).iterator());
                List<DocumentNode2> mixed = readAll(cached.createReader());
                cached.close();
                assertEquals(List.of("first", "item4", "item5"), mixed.stream().map(d -> d.get("name")).toList());
            } finally {
                connection.close();
            }
        }
    }

    @Test
    void csvSourceReadsRowsAsDocumentsUpToItsLimit() throws Exception {
        Path file = dir.resolve("items.csv");
        // A header and three rows: the first row ends in CRLF, the second quotes a comma and
        // doubles its inner quotes, and the third quotes a line break, so five line breaks make
        // only three records.
        Files.writeString(file, "name,qty\npen,3\r\n\"ink, \"\"blue\"\"\",5\n\"note\nbook\",7\n", StandardCharsets.UTF_8);

        CsvDocumentSource source = new CsvDocumentSource(new ExportSource(file), new CsvOptions());
        // count gives records, not lines, and leaves out the header.
        assertEquals(3L, source.count());
        List<DocumentNode2> docs = readAll(source.createReader());
        source.close();
        assertEquals(List.of("pen", "ink, \"blue\"", "note\nbook"), docs.stream().map(d -> d.get("name")).toList());
        // Every cell comes back as a string; qty is not turned into a number.
        assertEquals(List.of("3", "5", "7"), docs.stream().map(d -> d.get("qty")).toList());

        // The third argument caps the rows read at 2.
        CsvDocumentSource limited = new CsvDocumentSource(new ExportSource(file), new CsvOptions(), 2);
        assertEquals(2, readAll(limited.createReader()).size());
        limited.close();
    }

    @Test
    void filteredReaderSkipsUnflaggedDocumentsAndStopsAtItsLimit() {
        List<Pair<DocumentNode2, Boolean>> pairs = List.of(new Pair<>(doc("a"), true), new Pair<>(doc("b"), false),
                new Pair<>(doc("c"), true), new Pair<>(doc("d"), true));

        // A limit of -1 lets every flagged document through, while b, flagged false, is skipped.
        FilteredDocumentReader all = new FilteredDocumentReader(new ResultQueue(pairs.iterator(), -1));
        assertEquals(List.of("a", "c", "d"), readAll(all).stream().map(d -> d.get("name")).toList());
        // position counts the pairs taken from the queue, skipped ones included: four pairs for
        // three documents returned.
        assertEquals(4L, all.position());

        // The limit counts documents returned, not pairs read, so skipping b does not use it up: a
        // and c come out and d does not. Each ResultQueue gets its own iterator over the immutable
        // list, so both start at a.
        FilteredDocumentReader limited = new FilteredDocumentReader(new ResultQueue(pairs.iterator(), 2));
        assertEquals(List.of("a", "c"), readAll(limited).stream().map(d -> d.get("name")).toList());
        assertFalse(limited.hasNext());
    }
}
