/*
 * Exports one collection's documents to SQL in two passes over the same Iterable, which must
 * therefore yield the documents again on each iteration. The first pass converts at most SAMPLE
 * documents to DocumentNode2 and infers a TargetSchema named after the table; the second writes
 * every document. With a script path, the drop, create and alter statements and then each
 * document's inserts are appended to the file. Without one, a DatabaseExporter built on the
 * schema's mapping writes the records into the database. onDocument runs once per written
 * document, and the returned count equals those calls.
 */
package t3.utils.sqlexport;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode2;
import app.utils.sqlexport.DatabaseExporter;
import app.utils.sqlexport.SqlStatementBuilder;
import t3.utils.SchemaAnalyzer;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.sqlexport.mongomappings.SqlExportMapping;
import t3.utils.sqlexport.target.TargetDatabase;
import t3.utils.sqlexport.target.TargetSchema;
import t3.utils.transfer.DocumentConverter;
import t3.veltavio.SqlStatement;
import t3.veltavio.connector.SqlConnector;

/**
 * Exports one collection to SQL tables named after it: the tables follow the schema inferred from its
 * first {@value #SAMPLE} documents, then every document is written, into the database or, when the
 * connector has no URL, as statements appended to a SQL script.
 */
public final class SqlCollectionExport {

    static final int SAMPLE = 1000;

    private SqlCollectionExport() {
    }

    /**
     * @param onDocument run as each document is written
     * @return the number of documents exported
     */
    public static long export(Iterable<Document> documents, String table, SqlConnector connector, DropMode dropMode,
            Path script, Runnable onDocument) throws IOException {
        List<DocumentNode2> sample = new ArrayList<>();
        for (Document document : documents) {
            // The check comes before the add, so the loop keeps exactly SAMPLE (1000) documents,
            // or fewer when the collection is smaller. An empty collection gives an empty sample.
            if (sample.size() == SAMPLE) {
                break;
            }
            sample.add(DocumentConverter.convert(document));
        }
        TargetSchema schema = new TargetSchema(new TargetDatabase(connector),
                SchemaAnalyzer.analyze(table, sample, false, false, false));
        SqlExportMapping mapping = new SqlExportMapping(schema, dropMode);
        long count = 0;
        // The choice between script and database is made by script being non-null, not by the
        // connector's URL.
        if (script != null) {
            // CREATE together with APPEND adds to an existing file instead of replacing it. The
            // try-with-resources closes the writer even when a write fails.
            try (Writer out = Files.newBufferedWriter(script, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND)) {
                SqlStatementBuilder statements = new SqlStatementBuilder(schema);
                // The order is drops, creates, alters and then inserts. With DROP_CASCADE, true is
                // passed for the cascading drop form.
                if (dropMode != DropMode.NO_DROP) {
                    write(out, statements.buildDropStatements(dropMode == DropMode.DROP_CASCADE));
                }
                write(out, statements.buildCreateStatements());
                write(out, statements.buildAlterStatements());
                for (Document document : documents) {
                    // Mapping problems are logged as warnings through Logger.warn, and the
                    // document is still counted.
                    write(out, statements.buildInserts(schema.map(DocumentConverter.convert(document), Logger::warn)));
                    onDocument.run();
                    count++;
                }
            }
            return count;
        }
        DatabaseExporter exporter = new DatabaseExporter(connector, null, mapping, null, true, Map.of());
        try {
            // run is called before any record is exported.
            exporter.run();
            for (Document document : documents) {
                exporter.exportRecord(DocumentConverter.convert(document), null);
                onDocument.run();
                count++;
            }
        } catch (RuntimeException ex) {
            // closing a failed export must not hide why it failed
            try {
                exporter.close();
            } catch (RuntimeException closing) {
                ex.addSuppressed(closing);
            }
            throw ex;
        }
        // On success the exporter is closed outside the try, so an exception from this close
        // propagates by itself.
        exporter.close();
        return count;
    }

    /**
     * Each element is cast to PendingStatement, and an element of another type throws
     * ClassCastException. Statements are written back to back, with nothing added between them
     * beyond what toSqlString returns.
     */
    private static void write(Writer out, List statements) throws IOException {
        for (Object pending : statements) {
            SqlStatement statement = ((app.utils.sqlexport.PendingStatement) pending).getStatement();
            out.write(statement.toSqlString());
        }
    }
}
