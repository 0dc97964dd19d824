/*
 * Turns the root query's cursor into a stream of documents for the export. hasNext refills an
 * internal queue whenever it is empty: it reads up to BATCH root records and wraps each in a new
 * row under the root dataset's name. The executor then resolves the projection's fields for the
 * whole batch, and each resulting document is converted. next only drains the queue, so it must
 * follow a true hasNext.
 */
package t3.utils.al.exec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentNode2;
import app.utils.document.DocumentTreeBuilder;
import t3.utils.al.ChildrenNode;
import t3.utils.al.RelationNode;
import t3.utils.al.Source2;
import t3.utils.export.errors.ExportFailure;
import t3.utils.docsource.DocumentReader;
import t3.utils.transfer.DocumentConverter;
import t3.utils.transfer.source.ExportException;
import t3.veltavio.record.SqlRecord;

/**
 * Reads the documents of a plan's run: the root cursor's rows, a batch at a time, each row's
 * fields (and nested stages) resolved by the executor.
 */
class SqlDocumentReader implements DocumentReader {

    /** Root rows resolved together, so that a nested stage takes one lookup per batch. */
    private static final int BATCH = 1000;

    private final SqlNodeExecutor executor;
    private final Source2 rootSource;
    private final ChildrenNode projection;
    private final Deque<DocumentNode2> documents = new ArrayDeque<>();
    /**
     * Counts the documents handed out by next.
     */
    private long position;

    SqlDocumentReader(SqlNodeExecutor executor, Source2 rootSource, RelationNode root, ChildrenNode projection) {
        this.executor = executor;
        this.rootSource = rootSource;
        this.projection = projection;
    }

    @Override
    public boolean hasNext() {
        // Only an empty queue triggers a read, so every document of one batch is handed out before
        // the cursor moves on.
        if (documents.isEmpty() && executor.resultSet.hasNext()) {
            List<DataRow> rows = new ArrayList<>();
            while (rows.size() < BATCH && executor.resultSet.hasNext()) {
                DataRow row = new DataRow(Map.of());
                row.putRecord(rootSource.getName(), (SqlRecord) executor.resultSet.next());
                rows.add(row);
            }
            try {
                // Each value of the returned map is cast to MappingResult, then converted from
                // BSON into the application's document node.
                for (Object result : executor.resolveMappings(rows, projection.getMappings()).values()) {
                    DocumentNode2 document = DocumentConverter.convert(((MappingResult) result).toValue());
                    // With sub-documents allowed, dotted field names become nested documents
                    documents.add(executor.sqlParams.getAllowSubDocuments()
                            ? new DocumentTreeBuilder(executor.sqlParams).buildDocument(document.listChildren()) : document);
                }
            } catch (ExportFailure e) {
                // The export failure is rethrown wrapped in ExportException.
                throw new ExportException(e);
            }
        }
        return !documents.isEmpty();
    }

    @Override
    public DocumentNode2 next() {
        position++;
        // poll gives null once the queue is empty, so calling next without a true hasNext yields
        // null while still advancing position.
        return documents.poll();
    }

    @Override
    public long position() {
        return position;
    }
}
