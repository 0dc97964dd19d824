package t3.utils.export.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import app.utils.document.FieldType;
import t3.utils.export.ExportSource;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Reads a UTF-8 CSV file as documents: the first record names the fields, every later record
 * becomes a document of string fields. A quoted field may hold delimiters, line breaks and
 * doubled quotes.
 */
public class CsvExportReader {
    private static final char QUOTE = '"';

    private final ExportSource source;
    private final CsvOptions options;
    private final BufferedReader in;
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
            headers = header;
        }
    }

    /**
     * Hands every record after the header to the listener as a document, until the file ends.
     */
    public void processAllRecords(ExportReaderCore listener) throws IOException, InterruptedException {
        List<String> record;
        while ((record = readRecord(in)) != null) {
            position++;
            listener.onRecord(toDocument(record));
        }
    }

    /**
     * Fields beyond the header's names are named by their column number, e.g. "field3".
     */
    private DocumentNode2 toDocument(List<String> record) {
        DocumentNode2 doc = new DocumentNode2();
        for (int i = 0; i < record.size(); i++) {
            String name = i < headers.size() ? headers.get(i) : "field" + (i + 1);
            doc.addChild(new DocumentNode(name, FieldType.STRING, record.get(i)));
        }
        return doc;
    }

    /**
     * The number of records after the header, counted on a reader of its own; -2 when the file
     * cannot be read.
     */
    public long count() {
        try (BufferedReader counting = Files.newBufferedReader(source.getFile(), StandardCharsets.UTF_8)) {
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
     * The fields of the next record, or null at the end of the file. A record ends at a line
     * break outside quotes; "\r\n" counts as one.
     */
    private List<String> readRecord(BufferedReader reader) throws IOException {
        int c = reader.read();
        if (c == -1) {
            return null;
        }
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        while (c != -1) {
            if (quoted) {
                if (c == QUOTE) {
                    reader.mark(1);
                    int next = reader.read();
                    if (next == QUOTE) {
                        field.append(QUOTE);
                    } else {
                        quoted = false;
                        if (next != -1) {
                            reader.reset();
                        }
                    }
                } else {
                    field.append((char) c);
                }
            } else if (c == QUOTE) {
                quoted = true;
            } else if (c == options.delimiter) {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n') {
                break;
            } else if (c != '\r') {
                field.append((char) c);
            }
            c = reader.read();
        }
        fields.add(field.toString());
        return fields;
    }
}
