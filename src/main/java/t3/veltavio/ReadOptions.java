/*
 * Extends MatchOptions with settings named for SQL reading. The two default methods answer
 * MatchOptions' array-mode and sub-document questions from the SQL getters, so implementers supply
 * only those getters.
 */
package t3.veltavio;

import app.utils.document.ArrayDetectionMode;
import app.utils.document.MatchOptions;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullSqlFieldStrategy;

/**
 * How rows read from a SQL database become documents.
 */
public interface ReadOptions extends MatchOptions {

    /** How column names with numeric segments become arrays. */
    ArrayDetectionMode getArrayStrategy();

    /** Whether dotted column names become sub-documents. */
    boolean getAllowSubDocuments();

    /** What a value that cannot be read becomes. */
    BadFieldStrategy getBadFieldStrategy();

    /** What a SQL NULL becomes. */
    NullSqlFieldStrategy getNullSqlFieldStrategy();

    @Override
    default ArrayDetectionMode getArrayMode() {
        return getArrayStrategy();
    }

    @Override
    default boolean isSubDocuments() {
        // Returns the same answer as getAllowSubDocuments, so the two can never differ.
        return getAllowSubDocuments();
    }
}
