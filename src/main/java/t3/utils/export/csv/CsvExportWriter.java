/*
 * Exports documents to CSV in two passes over the same Iterable. The first pass merges every
 * top-level field into an ordered map from column name to type. The second writes the header and
 * then one record per document, in that column order. typeOf names each value's column type, text
 * turns a value into its cell text for that type, and writeRecord quotes and joins the cells. This
 * is what lets CsvExportReader restore the types and tell a missing field from an empty string.
 */
package t3.utils.export.csv;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.export.formatoptions.CsvOptions;

/**
 * Writes documents as CSV that {@link CsvExportReader} reads back into the same documents: a
 * header record naming each top-level field with its type, e.g. "age.int32()", then a record a
 * document. A field whose values are of more than one type, or of a type with no column type of its
 * own (documents, arrays, binaries...), is written as canonical extended JSON ("json()"); a field a
 * document lacks is an empty cell.
 */
public final class CsvExportWriter {

    /**
     * Canonical extended JSON keeps each value's BSON type: an Integer 5 is written as
     * {"$numberInt": "5"}, so the reader's json column gives back an Integer.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();

    private CsvExportWriter() {
    }

    /**
     * Reads the documents twice: once for its fields and their types, once to write it.
     *
     * @param onDocument run as each document is written
     * @return the number of documents written
     */
    public static long write(Iterable<Document> documents, Path file, CsvOptions options, Runnable onDocument) throws IOException {
        Map<String, String> columns = new LinkedHashMap<>();
        for (Document document : documents) {
            // The first type seen names the column, and any other type makes it json for good.
            // Integer followed by Long gives json, and json merged with int32 stays json. Columns
            // keep the order in which their names were first met.
            document.forEach((name, value) -> columns.merge(name, typeOf(value),
                    (known, type) -> known.equals(type) ? known : "json"));
        }
        long count = 0;
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            List<String> header = new ArrayList<>();
            columns.forEach((name, type) -> header.add(name + "." + type + "()"));
            writeRecord(out, header, options);
            for (Document document : documents) {
                List<String> record = new ArrayList<>();
                // A field the document lacks becomes a null cell, which writeRecord leaves empty.
                columns.forEach((name, type) -> record.add(document.containsKey(name) ? text(document.get(name), type) : null));
                writeRecord(out, record, options);
                onDocument.run();
                count++;
            }
        }
        return count;
    }

    /** The column type of a value, as the header names it. */
    private static String typeOf(Object value) {
        if (value instanceof String) return "string";
        if (value instanceof Integer) return "int32";
        if (value instanceof Long) return "int64";
        if (value instanceof Double) return "double";
        if (value instanceof Decimal128) return "decimal";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Date) return "date";
        if (value instanceof ObjectId) return "objectId";
        // Null values also land here, so a field that is null in any document makes a json column,
        // and the null is written as the JSON null.
        return "json";
    }

    private static String text(Object value, String type) {
        if ("date".equals(type)) {
            // In the first pass a column is typed date only when every value under its name was a
            // Date, so the cast holds. Instant.toString gives the ISO-8601 text that the reader
            // parses with Instant.parse.
            return ((Date) value).toInstant().toString();
        }
        if ("json".equals(type)) {
            String json = new Document("v", value).toJson(JSON);
            // toJson gives {"v": ...}. The first colon is the one after the key v and the last
            // character is the closing brace, so the trimmed text between them is the value's JSON
            // alone.
            return json.substring(json.indexOf(':') + 1, json.length() - 1).trim();
        }
        return String.valueOf(value);
    }

    /** A null field is an empty cell; every other field is quoted when empty or when it holds a delimiter, quote or line break. */
    private static void writeRecord(Writer out, List<String> fields, CsvOptions options) throws IOException {
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                out.write(options.delimiter);
            }
            String field = fields.get(i);
            if (field == null) {
                continue;
            }
            // The empty string is quoted so the reader gets "" back and not a missing field;
            // quotes inside a field are doubled.
            if (field.isEmpty() || field.indexOf(options.delimiter) >= 0 || field.contains("\"")
                    || field.contains("\n") || field.contains("\r")) {
                out.write('"' + field.replace("\"", "\"\"") + '"');
            } else {
                out.write(field);
            }
        }
        // Every record ends in "\r\n", and the reader drops the carriage return.
        out.write("\r\n");
    }
}
