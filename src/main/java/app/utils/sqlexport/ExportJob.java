/*
 * Describes an SQL export's lifecycle: run starts it, exportRecord is called once per mapped
 * record, and close ends it, while the mapping, session, progress and undo statements stay
 * readable along the way.
 */
package app.utils.sqlexport;

import java.util.List;

import app.utils.document.DocumentNode2;
import t3.utils.importexport.pipeline.target.ProgressListener;
import t3.utils.sqlexport.mongomappings.SqlExportMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * An export of mapped records to SQL: started by {@link #run()}, fed record by record, ended by
 * {@link #close()}.
 */
public interface ExportJob {

    SqlExportMapping getMapping();

    ExportProgress getProgress();

    SqlRecordSession getSession();

    /** The undo statements of what ran, newest first. */
    List getExecutedStatements();

    void run();

    void exportRecord(DocumentNode2 record, ProgressListener listener);

    void close();
}
