/*
 * Wraps a CsvExportReader as a document source whose readers parse on a background thread.
 * CsvThreadedReader stores that thread in readerThread and consumes limit, so both fields are
 * state shared between the two classes.
 */
package t3.utils.docsource;

import java.io.IOException;

import t3.utils.export.ExportSource;
import t3.utils.export.csv.CsvExportReader;
import t3.utils.export.formatoptions.CsvOptions;

public class CsvDocumentSource implements DocumentSource {
    final CsvExportReader reader;
    Thread readerThread = null;
    /**
     * Decremented once for each document returned, and reading stops at zero; the default -1 only
     * moves further below zero, so it never stops reading early.
     */
    int limit = -1;

    public CsvDocumentSource(ExportSource source, CsvOptions opt) throws IOException {
        this.reader = new CsvExportReader(source, opt);
    }

    public CsvDocumentSource(ExportSource source, CsvOptions opt, int limit2) throws IOException {
        this(source, opt);
        this.limit = limit2;
    }

    @Override
    public long count() {
        return reader.count();
    }

    @Override
    public void close() {
        // Interrupts a still-running parser thread before closing the reader it uses.
        if (readerThread != null && readerThread.isAlive()) {
            readerThread.interrupt();
        }

        reader.close();
    }

    @Override
    public String getDisplayString() {
        return "CSV";
    }

    @Override
    public DocumentReader createReader() {
        return new CsvThreadedReader(this);
    }
}
