/*
 * A callback with a single method, through which a sampled schema scan delivers its result.
 */
package t3.utils.schema;

import app.utils.document.DocumentNode2;

/**
 * Receives the schema a sampled scan built; done is set when the scan was interrupted or failed.
 */
public interface SchemaScanCallback {
    void schemaScanDone(DocumentNode2 schema, boolean done);
}
