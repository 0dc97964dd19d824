/*
 * Round-trips data through the export and import code against a MongoStandIn server started once
 * for the class. The setup puts three documents into shop.items that cover hard cases: a name with
 * a comma, quotes and a newline, nested documents, arrays, a date, an empty name, a missing field
 * and a qty that is a string. Tests export them to JSON, CSV and Excel in a shared temporary
 * folder, then import files back with TransferTask into new collections and compare them with the
 * source. Other tests cover copying, index copying, row errors, progress callbacks and validation
 * on insert. All tests share one connection and database, so each uses its own collection or file.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.BsonBoolean;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.event.CommandListener;
import com.mongodb.event.CommandStartedEvent;

import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.docsource.CsvDocumentSource;
import t3.utils.docsource.DocumentSource;
import t3.utils.docsource.JsonDocumentSource;
import t3.utils.export.ExportOptions;
import t3.utils.export.ExportSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.items.DocumentListItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.importexport.pipeline.target.CollectionImportTarget;
import t3.utils.transfer.CancellableCallback;
import t3.utils.transfer.TransferCallback;
import t3.utils.transfer.TransferProgress;
import t3.utils.transfer.TransferTask;
import t3.utils.transfer.TransferTaskFactory;

/**
 * Export of a stand-in collection to files and import of the files into new collections, through
 * the export's writers and the transfer an import runs.
 */
class ExportImportTest {

    @TempDir
    static Path dir;
    private static MongoStandIn server;
    private static Connection connection;
    private static MongoDatabase shop;

    @BeforeAll
    static void connect() throws Exception {
        // Port 0 lets the server take a free port; its URI is what the connection gets.
        server = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(server.getUri());
        connection = new Connection(info);
        connection.connect();
        shop = connection.getDatabase("shop");
        // The three documents have different field sets and types, so CSV and Excel must cope with
        // missing cells, a qty that is an int in one document and a string in another, and nested
        // values.
        shop.getCollection("items").insertMany(List.of(
                new Document("_id", new ObjectId()).append("name", "pen, \"blue\"\nfine").append("qty", 3)
                        .append("price", 2.5).append("added", new Date(1700000000000L)).append("ok", true)
                        .append("size", new Document("w", 1).append("h", 2.5)).append("tags", List.of("a", "b")),
                new Document("_id", new ObjectId()).append("name", "").append("qty", 7).append("price", 4.0),
                new Document("_id", new ObjectId()).append("qty", "many").append("tags", List.of())));
    }

    @AfterAll
    static void close() {
        connection.close();
        server.close();
    }

    /**
     * Sorting by _id makes lists read from two collections line up, so the equality checks also
     * need imports to keep the source ids.
     */
    private static List<Document> all(String collection) {
        return shop.getCollection(collection).find().sort(new Document("_id", 1)).into(new ArrayList<>());
    }

    /**
     * The transfer is run to the end and its message must name three documents and the target, so
     * every file imported this way must hold exactly three documents.
     */
    private static void importInto(DocumentSource source, String collection) throws Exception {
        String message = TaskRunner.runTransfer(new TransferTask(source, new CollectionImportTarget(connection, "shop", collection)));
        assertTrue(message.startsWith("3 documents written to shop." + collection), message);
    }

    @Test
    void exportToJsonAndCsvImportsBackTheSameDocuments() throws Exception {
        ExportItem item = new ExportItem(connection, "shop", "items");
        // Both files land in the same folder, named after the database and collection:
        // shop.items.json and shop.items.csv, which the imports below read.
        assertEquals(3, ExportTask.write(item, ExportFormat.JSON, dir.toFile(), () -> { }));
        assertEquals(3, ExportTask.write(item, ExportFormat.CSV, dir.toFile(), () -> { }));

        importInto(new JsonDocumentSource(dir.resolve("shop.items.json")), "fromJson");
        importInto(new CsvDocumentSource(new ExportSource(dir.resolve("shop.items.csv")), new CsvOptions()), "fromCsv");

        // Equality with the source means the types survive. The CSV must bring back the int qty,
        // the double price, the date and the nested document, not only strings.
        assertEquals(all("items"), all("fromJson"));
        assertEquals(all("items"), all("fromCsv"));
    }

    @Test
    void excelExportWritesAHeaderAndARowADocument() throws Exception {
        assertEquals(3, ExportTask.write(new ExportItem(connection, "shop", "items"), ExportFormat.EXCEL, dir.toFile(), () -> { }));
        try (XSSFWorkbook workbook = new XSSFWorkbook(dir.resolve("shop.items.xlsx").toFile())) {
            Sheet sheet = workbook.getSheet("items");
            // getLastRowNum counts from zero, so 3 means a header row plus three document rows.
            assertEquals(3, sheet.getLastRowNum());
            // Column 2 holds qty. Row 2 is the second document with 7, and row 3 is the third,
            // whose qty is the string "many", kept as a text cell.
            assertEquals("qty", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals(7.0, sheet.getRow(2).getCell(2).getNumericCellValue());
            assertEquals("many", sheet.getRow(3).getCell(2).getStringCellValue());
        }
    }

    @Test
    void selectedDocumentsCopyIntoAnotherDatabase() throws Exception {
        // The first two documents in _id order.
        List<Document> selected = all("items").subList(0, 2);
        // copy writes the chosen documents into a collection with the same name in the backup
        // database.
        String message = ExportTask.copy(new DocumentListItem(connection, "shop", "items", selected), "backup");
        assertTrue(message.startsWith("2 documents written to backup.items"), message);
        assertEquals(selected, connection.getDatabase("backup").getCollection("items").find().sort(new Document("_id", 1))
                .into(new ArrayList<>()));
    }

    @Test
    void jsonArrayFileImports() throws Exception {
        Path file = dir.resolve("array.json");
        // One JSON array spread over two lines; its $numberLong value in extended JSON must come
        // back as a Long.
        Files.writeString(file, "[{\"a\": 1}, {\"a\": {\"$numberLong\": \"2\"}},\n {\"a\": \"x\"}]");
        importInto(new JsonDocumentSource(file), "fromArray");
        List<Object> values = new ArrayList<>();
        all("fromArray").forEach(d -> values.add(d.get("a")));
        // containsAll makes the check independent of the order in which the imported documents
        // come back.
        assertTrue(values.containsAll(List.of(1, 2L, "x")), values.toString());
    }

    @Test
    void importFromAnotherCollectionCopiesItsIndexes() throws Exception {
        // The index is added to the source just before the copy, so there is an index besides _id
        // for the copy to carry over.
        shop.getCollection("items").createIndex(new Document("qty", 1), new IndexOptions().name("by_qty"));
        String message = TaskRunner.runTransfer(TransferTaskFactory.create(connection, "shop", "items", connection,
                "target", "copy", false, new ExportOptions(), true, true));
        assertTrue(message.startsWith("3 documents written to target.copy"), message);
        List<String> indexes = new ArrayList<>();
        connection.getDatabase("target").getCollection("copy").listIndexes().forEach(i -> indexes.add(i.getString("name")));
        assertTrue(indexes.contains("by_qty"), indexes.toString());
        // The source still holds its three documents, so the copy left them in place.
        assertEquals(3, shop.getCollection("items").countDocuments());
    }

    @Test
    void csvRowOfTheWrongTypeIsReportedAndStopsTheImport() throws Exception {
        File file = dir.resolve("bad.csv").toFile();
        // The headers give a type after each field name. The second data row has "two" where an
        // int32 is expected, so the row count starts at 1 with the first data row.
        Files.writeString(file.toPath(), "name.string(),n.int32()\nfirst,1\nsecond,two\nthird,3\n");
        // The import must throw instead of skipping the row, with a message that names the row and
        // the field.
        Exception error = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> TaskRunner.runTransfer(
                new TransferTask(new CsvDocumentSource(new ExportSource(file.toPath()), new CsvOptions()),
                        new CollectionImportTarget(connection, "shop", "bad"))));
        assertTrue(error.getMessage().contains("Row 2, field \"n\": \"two\" is not a valid int32"), error.getMessage());
    }

    @Test
    void importProgressReachesACallbackWrappedForCancel() throws Exception {
        Path file = dir.resolve("progress.json");
        Files.writeString(file, "{\"a\": 1}\n{\"a\": 2}\n");
        List<Long> progress = new ArrayList<>();
        TransferTask task = new TransferTask(new JsonDocumentSource(file), new CollectionImportTarget(connection, "shop", "progress"));
        // The callback is wrapped in CancellableCallback to show that progress still reaches the
        // inner callback through the wrapper.
        task.setCallback(new CancellableCallback(new TransferCallback() {
            @Override
            public void onStart(TransferProgress p) { }

            @Override
            public void onFinish(TransferProgress p) { }

            @Override
            public void onError(TransferProgress p, Throwable e) { }

            @Override
            public void onProgress(long byteCount, long totalSize) {
                progress.add(byteCount);
            }
        }));
        task.run();
        // Exactly two progress reports must reach the inner callback for this file of two
        // documents.
        assertEquals(2, progress.size(), progress.toString());
    }

    @Test
    void importLeavesTheCollectionsValidatorOn() throws Exception {
        List<Boolean> bypass = new ArrayList<>();
        // Records the bypassDocumentValidation flag of each insert command, taking false when the
        // command has no such field.
        CommandListener listener = new CommandListener() {
            @Override
            public void commandStarted(CommandStartedEvent event) {
                if (event.getCommandName().equals("insert")) {
                    bypass.add(event.getCommand().getBoolean("bypassDocumentValidation", BsonBoolean.FALSE).getValue());
                }
            }
        };
        Path file = dir.resolve("validated.json");
        Files.writeString(file, "{\"a\": 1}\n");
        try (MongoClient client = MongoClients.create(MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(server.getUri())).addCommandListener(listener).build())) {
            // This subclass gives the import the client with the listener instead of the
            // connection's own client, so the listener sees the import's insert commands.
            Connection watched = new Connection(connection.getInfo()) {
                @Override
                public synchronized MongoClient getClient() {
                    return client;
                }
            };
            TaskRunner.runTransfer(new TransferTask(new JsonDocumentSource(file), new CollectionImportTarget(watched, "shop", "validated")));
        }
        // Exactly one insert was sent, and it did not ask to bypass validation.
        assertEquals(List.of(false), bypass);
    }
}
