/*
 * Reads documents from a UTF-8 file and picks its layout from the first non-whitespace character:
 * '[' selects the array reader, and anything else, an empty file included, selects the line
 * reader. createReader opens the file into the field in, which the chosen reader consumes and
 * close releases. Parse failures surface as ExportException, and I/O failures while reading lines
 * as UncheckedIOException.
 */
package t3.utils.docsource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonParseException;

import app.utils.document.DocumentNode2;
import t3.utils.transfer.DocumentConverter;
import t3.utils.transfer.source.ExportException;

/**
 * The documents of a JSON file in extended JSON: either one array of documents, or one document a
 * line (blank lines are skipped). A document that cannot be read ends the reading with its line.
 */
public class JsonDocumentSource implements DocumentSource {

    private final Path file;
    private BufferedReader in;

    public JsonDocumentSource(Path file) {
        this.file = file;
    }

    @Override
    public long count() {
        return -2L;
    }

    @Override
    public DocumentReader createReader() {
        try {
            in = Files.newBufferedReader(file, StandardCharsets.UTF_8);
            // The mark lets reset rewind to the file's start after peeking past leading
            // whitespace, so the chosen reader sees the whole text; 1 << 16 allows 65,536
            // characters of look-ahead.
            in.mark(1 << 16);
            int first = in.read();
            while (first != -1 && Character.isWhitespace(first)) {
                first = in.read();
            }
            in.reset();
            return first == '[' ? arrayReader() : lineReader();
        } catch (IOException e) {
            throw new ExportException("Cannot read " + file, e);
        }
    }

    /** The whole array is read at once, as the driver parses a document. */
    private DocumentReader arrayReader() throws IOException {
        // Document.parse reads only a document, so the array is wrapped as the value of a field: a
        // file [ {x:1}, {x:2} ] is parsed as {"a": [ {x:1}, {x:2} ]}, and field a yields two
        // documents. The whole file is held in memory.
        String text = "{\"a\": " + in.lines().collect(Collectors.joining("\n")) + "}";
        List<Document> documents;
        try {
            documents = Document.parse(text).getList("a", Document.class);
        } catch (JsonParseException | ClassCastException e) {
            throw new ExportException(file.getFileName() + " is not an array of documents: " + e.getMessage(), e);
        }
        Iterator<Document> iterator = documents.iterator();
        long[] read = {0};
        return new DocumentReader() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public DocumentNode2 next() {
                read[0]++;
                return DocumentConverter.convert(iterator.next());
            }

            @Override
            public long position() {
                return read[0];
            }
        };
    }

    private DocumentReader lineReader() {
        return new DocumentReader() {
            private long line;
            private String next;

            @Override
            public boolean hasNext() {
                try {
                    while (next == null) {
                        String text = in.readLine();
                        if (text == null) {
                            return false;
                        }
                        line++;
                        next = text.isBlank() ? null : text;
                    }
                    return true;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public DocumentNode2 next() {
                // Loads the next non-blank line when the caller did not call hasNext first.
                hasNext();
                String text = next;
                next = null;
                try {
                    return DocumentConverter.convert(Document.parse(text));
                } catch (JsonParseException e) {
                    throw new ExportException("Line " + line + " of " + file.getFileName() + ": " + e.getMessage(), e);
                }
            }

            @Override
            public long position() {
                return line;
            }
        };
    }

    @Override
    public void close() throws IOException {
        // in is null when createReader never ran.
        if (in != null) {
            in.close();
        }
    }

    @Override
    public String getDisplayString() {
        return file.getFileName().toString();
    }
}
