/*
 * Every document source meets this contract. The calls go in order: start, then createReader and
 * its reads, then close. When count gives -2, a caller has no total to measure a reader's position
 * against.
 */
package t3.utils.docsource;

import java.util.function.Consumer;

/**
 * Where a transfer, copy, export or masking run takes its documents from. start prepares the
 * source (e.g. connects), createReader reads its documents, close releases what it holds.
 */
public interface DocumentSource {

    /**
     * Prepares the source before reading, reporting progress as status text. Sources that are
     * ready as they are built need nothing here.
     */
    default void start(Consumer<String> status) {
    }

    /**
     * The number of documents the source yields; -2 when it is not known.
     */
    long count();

    DocumentReader createReader();

    void close() throws Exception;

    /**
     * A short text that names the source, for logs and the UI.
     */
    String getDisplayString();
}
