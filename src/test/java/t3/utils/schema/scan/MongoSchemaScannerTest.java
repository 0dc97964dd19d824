/*
 * Tests the MongoDB schema scanner against a MongoStandIn server, checking results through a
 * rendered string of field names and type descriptions. One test builds a document retriever
 * directly with a seed document and a sink that always asks to stop, and counts how often the
 * collection reference is closed. The other runs a sampled scan of the two newest documents, then
 * a live scan that its sink stops after one document is read. Each test starts its own server and
 * connection.
 */
package t3.utils.schema.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.options.ReadSide;
import t3.utils.query.command.CollectionRef;
import t3.utils.schema.LiveScanSink;
import t3.utils.transfer.DocumentConverter;

/**
 * The schema scans of a stand-in collection: the sampled scan merges the newest documents into one
 * schema; the live scan merges documents until its sink asks it to stop.
 */
class MongoSchemaScannerTest {

    /**
     * Renders each child as name:type, followed by its own children in braces, joined by commas in
     * listChildren order. For example, an array of documents with an int field n renders as
     * tags:Array{n:Int32}.
     */
    private static String fields(DocumentNode node) {
        return node.listChildren().stream().map(child -> child.getName() + ":" + child.getFieldType().getDescription()
                + (child.listChildren().isEmpty() ? "" : "{" + fields(child) + "}")).collect(Collectors.joining(","));
    }

    @Test
    void aLiveScanThatEndsOnItsSeedClosesItsCursor() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = new Connection(info);
            connection.connect();
            connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
            int[] closed = new int[1];
            // An anonymous subclass counts close calls in a one-element array, which the inner
            // class can update even though the local variable is effectively final.
            CollectionRef ref = new CollectionRef(connection, "shop", "items") {
                @Override
                public void close() {
                    closed[0]++;
                    super.close();
                }
            };
            CompletableFuture<Boolean> finished = new CompletableFuture<>();
            MongoSchemaScanner scanner = new MongoSchemaScanner();
            LiveScanSink sink = sink(finished);
            // the seed changes the schema and the sink wants no more documents: nothing is read
            DocumentRetriever retriever = new DocumentRetriever(scanner, connection, ref, new CompletionHandler(scanner, sink),
                    sink, new DocumentNode2(), false, List.of(DocumentConverter.convert(new Document("qty", 5))), 0);
            // Reset after construction so that only closes made during run are counted.
            closed[0] = 0;

            retriever.run();

            // The future holds the flag passed to finish; false means the scan ended without being
            // interrupted.
            assertFalse(finished.get(10, TimeUnit.SECONDS));
            // The reference is closed exactly once, even though no document was read through it.
            assertEquals(1, closed[0]);
            connection.close();
        }
    }

    /** A sink that wants no more documents and tells the future how the scan ended. */
    private static LiveScanSink sink(CompletableFuture<Boolean> finished) {
        return new LiveScanSink() {
            @Override
            public Object getLock() {
                // The future also serves as the object the scanner synchronises on.
                return finished;
            }

            @Override
            public void update(DocumentNode2 node) {
            }

            @Override
            public void finish(boolean interrupted) {
                finished.complete(interrupted);
            }

            @Override
            public boolean isStopRequested() {
                return true;
            }

            @Override
            public boolean hasPendingRequest() {
                return false;
            }

            @Override
            public void setActive(boolean active) {
            }
        };
    }

    @Test
    void scansMergeTheDocumentsIntoOneSchema() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = new Connection(info);
            connection.connect();
            // Three documents: qty is an int in 1 and 3 and a string in 2, and only document 3 has
            // tags, an array holding one document.
            connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                    new Document("_id", 1).append("qty", 5), new Document("_id", 2).append("qty", "five"),
                    new Document("_id", 3).append("qty", 7).append("tags", List.of(new Document("n", 1)))));
            MongoSchemaScanner scanner = new MongoSchemaScanner();

            CompletableFuture<DocumentNode2> sampled = new CompletableFuture<>();
            // Sample size 2; complete keeps only the first schema the callback passes, and any
            // later call leaves the future unchanged.
            scanner.readAndScanDocuments(connection, "shop", "items", 2, true, (schema, done) -> sampled.complete(schema), 0);
            DocumentNode2 schema = sampled.get(10, TimeUnit.SECONDS);
            // the two newest documents: 3 and 2
            assertEquals("_id:Int32,qty:Mixed,tags:Array{n:Int32}", fields(schema));
            // Mixed comes from merging Int32 from document 3 with the string of document 2; tags
            // appears because document 3 was sampled.
            assertTrue(scanner.scanFinished);

            CompletableFuture<Boolean> finished = new CompletableFuture<>();
            DocumentNode2[] shown = new DocumentNode2[1];
            // A live scan reading first entries: the sink locks on itself, keeps the latest node
            // it is given and asks to stop once one document has been counted.
            scanner.liveReadAndScanDocuments(connection, "shop", "items", false, new LiveScanSink() {
                @Override
                public Object getLock() {
                    return this;
                }

                @Override
                public void update(DocumentNode2 node) {
                    shown[0] = node;
                }

                @Override
                public void finish(boolean interrupted) {
                    finished.complete(interrupted);
                }

                @Override
                public boolean isStopRequested() {
                    // Reads the scanner's own counter, so it becomes true as soon as the scanner
                    // has counted one document.
                    return scanner.documentsRead >= 1;
                }

                @Override
                public boolean hasPendingRequest() {
                    return true;
                }

                @Override
                public void setActive(boolean active) {
                }
            }, null, 0, ReadSide.FIRST_ENTRIES);
            assertFalse(finished.get(10, TimeUnit.SECONDS));
            // Only the first entry was read (_id 1 with qty 5), so the schema shown has no Mixed
            // type and no tags.
            assertEquals(1, scanner.documentsRead);
            assertEquals("_id:Int32,qty:Int32", fields(shown[0]));
            connection.close();
        }
    }
}
