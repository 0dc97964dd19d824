package t3.utils.export.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode2;
import t3.utils.export.ExportSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.transfer.DocumentConverter;

/**
 * Reads a UTF-8 CSV file as documents: the first record names the fields, every later record
 * becomes a document of string fields. A quoted field may hold delimiters, line breaks and
 * doubled quotes. A header name may give its column's type, as {@link CsvExportWriter} writes it
 * ("age.int32()"): the column's values are then read as that type, and an empty cell leaves the
 * field out.
 */
public class CsvExportReader {
    private static final char QUOTE = '"';
    /**
     * Matches a typed header name: group 1 is the field name and group 2 the type. The greedy name
     * takes any dots, so "a.b.int32()" gives the name "a.b" and the type "int32".
     */
    private static final Pattern TYPED = Pattern.compile("(.+)\\.(\\w+)\\(\\)");

    private final ExportSource source;
    private final CsvOptions options;
    private final BufferedReader in;
    /**
     * Stays empty when the file has no records, and every field is then named by its column
     * number.
     */
    private List<String> headers = List.of();
    /**
     * Records read so far, written by the reading thread only.
     */
    private volatile long position = 0L;

    /**
     * Opens the file, so a missing or unreadable one fails here.
     */
    public CsvExportReader(ExportSource source, CsvOptions options) throws IOException {
        this.source = source;
        this.options = options;
        this.in = Files.newBufferedReader(source.getFile(), StandardCharsets.UTF_8);
    }

    /**
     * Reads the header record.
     */
    public void init() throws IOException {
        List<String> header = readRecord(in);
        if (header != null) {
            // A header cell that was empty and unquoted is null, and its column gets the empty
            // name.
            headers = header.stream().map(name -> name == null ? "" : name).toList();
        }
    }

    /**
     * Hands every record after the header to the listener as a document, until the file ends.
     */
    public void processAllRecords(ExportReaderCore listener) throws IOException, InterruptedException {
        List<String> record;
        while ((record = readRecord(in)) != null) {
            // Counted before the record is converted, so an error message names the record by its
            // number after the header, starting at 1.
            position++;
            listener.onRecord(toDocument(record));
        }
    }

    /**
     * Fields beyond the header's names are named by their column number, e.g. "field3".
     *
     * @throws IOException when a value is not of its column's type
     */
    private DocumentNode2 toDocument(List<String> record) throws IOException {
        Document doc = new Document();
        for (int i = 0; i < record.size(); i++) {
            String name = i < headers.size() ? headers.get(i) : "field" + (i + 1);
            Matcher typed = TYPED.matcher(name);
            String text = record.get(i);
            // An untyped empty cell becomes the empty string. A typed column leaves the field out
            // only for an unquoted empty cell (null). A quoted empty cell is still parsed, so it
            // gives "" in a string column and an error in an int32 column.
            if (!typed.matches()) {
                doc.append(name, text == null ? "" : text);
            } else if (text != null) {
                try {
                    doc.append(typed.group(1), parse(typed.group(2), text));
                } catch (RuntimeException e) {
                    // Any parse failure, such as NumberFormatException or DateTimeParseException,
                    // becomes an IOException that names the row, field, text and type, and it ends
                    // processAllRecords.
                    throw new IOException("Row " + position + ", field \"" + typed.group(1) + "\": \"" + text
                            + "\" is not a valid " + typed.group(2) + " (" + e.getMessage() + ")", e);
                }
            }
        }
        return DocumentConverter.convert(doc);
    }

    /** The value of a cell of a typed column; a type the reader does not know is an error. */
    private static Object parse(String type, String text) {
        switch (type) {
            case "string": return text;
            case "int32": return Integer.valueOf(text);
            case "int64": return Long.valueOf(text);
            case "double": return Double.valueOf(text);
            case "decimal": return Decimal128.parse(text);
            case "boolean":
                // Boolean.valueOf ignores case and turns every other text into false. The check
                // admits only the two lowercase words, so "yes" or "TRUE" is an error and is never
                // read as some value.
                if (!text.equals("true") && !text.equals("false")) {
                    throw new IllegalArgumentException("neither true nor false");
                }
                return Boolean.valueOf(text);
            // Takes the ISO-8601 instant text that Instant.toString writes, which is how
            // CsvExportWriter writes dates.
            case "date": return Date.from(java.time.Instant.parse(text));
            case "objectId": return new ObjectId(text);
            // Document.parse takes only a whole document, so the value is wrapped as field v and
            // taken out again: "[1, 2]" parses as {"v": [1, 2]} and gives the list.
            case "json": return Document.parse("{\"v\": " + text + "}").get("v");
            default: throw new IllegalArgumentException("unknown column type");
        }
    }

    /**
     * The number of records after the header, counted on a reader of its own; -2 when the file
     * cannot be read.
     */
    public long count() {
        try (BufferedReader counting = Files.newBufferedReader(source.getFile(), StandardCharsets.UTF_8)) {
            // Starts at -1 so the header is not counted. A header and three records give 3; an
            // empty file leaves -1, which Math.max turns into 0.
            long n = -1L;
            while (readRecord(counting) != null) {
                n++;
            }
            return Math.max(n, 0L);
        } catch (IOException e) {
            Logger.debug(e, "Couldn't count the records of " + source.getFile());
            return -2L;
        }
    }

    public long position() {
        return position;
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            Logger.debug(e, "Couldn't close " + source.getFile());
        }
    }

    /**
     * The fields of the next record, or null at the end of the file; an empty field that was not
     * quoted is null. A record ends at a line break outside quotes; "\r\n" counts as one.
     */
    private List<String> readRecord(BufferedReader reader) throws IOException {
        int c = reader.read();
        // End of file before any character means no record is left, so a final line break adds no
        // empty record.
        if (c == -1) {
            return null;
        }
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        while (c != -1) {
            if (quoted) {
                if (c == QUOTE) {
                    // A quote inside quotes is either the first half of a doubled quote or the
                    // closing quote. One character of look-ahead decides, and reset puts any other
                    // character back so the loop reads it next.
                    reader.mark(1);
                    int next = reader.read();
                    if (next == QUOTE) {
                        field.append(QUOTE);
                    } else {
                        quoted = false;
                        // At end of file there is nothing to put back; the next read returns -1
                        // again and ends the loop.
                        if (next != -1) {
                            reader.reset();
                        }
                    }
                } else {
                    field.append((char) c);
                }
            } else if (c == QUOTE) {
                quoted = true;
                wasQuoted = true;
            } else if (c == options.delimiter) {
                // wasQuoted tells a quoted empty field ("") apart from an unquoted empty one,
                // which becomes null.
                fields.add(wasQuoted || field.length() > 0 ? field.toString() : null);
                field.setLength(0);
                wasQuoted = false;
            } else if (c == '\n') {
                break;
            } else if (c != '\r') {
                // A carriage return outside quotes never reaches this line, so it is dropped
                // wherever it stands and "\r\n" ends a record just as "\n" does. Inside quotes
                // both are kept in the field.
                field.append((char) c);
            }
            c = reader.read();
        }
        // The last field has no delimiter after it; a blank line therefore gives a record of one
        // null field.
        fields.add(wasQuoted || field.length() > 0 ? field.toString() : null);
        return fields;
    }
}
