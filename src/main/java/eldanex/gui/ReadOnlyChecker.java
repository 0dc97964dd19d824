/*
 * Static checks that decide whether a write feature may proceed. isProtected matches a collection
 * against the scope of a read lock held by the stats. check walks the tab's ReadOnlyState in a
 * fixed order and returns the first blocking ReadOnlyResult, or ALLOWED when nothing blocks.
 */
package eldanex.gui;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import t3.utils.Selections.CollectionStatistics;
import t3.utils.connman.Connection;

/**
 * Decides whether a feature may write to its target, from the state of the active tab and the
 * locks of the target's connection.
 */
final class ReadOnlyChecker {

    private ReadOnlyChecker() {
    }

    /**
     * Whether a read lock protects the collection from the action: its connection is read-only and
     * the action's target is that collection, or the database or connection holding it.
     */
    static boolean isProtected(CollectionStatistics stats, Connection connection, String database, String collection) {
        // A missing input, a writable connection, or stats from another connection all leave the
        // collection unprotected.
        if (stats == null || connection == null || !connection.isReadOnly() || !Objects.equals(stats.connection, connection)) {
            return false;
        }
        // A null name widens the lock: stats for database "shop" with no collection protect
        // "shop"/"orders" but not "crm"/"orders".
        return (stats.databaseName == null || stats.databaseName.equals(database))
                && (stats.collectionName == null || stats.collectionName.equals(collection));
    }

    /**
     * A projected-out id blocks features that need it; then a tab locked read-only, then a read
     * lock on its collection, and last a write lock on the target's connection, asked only then.
     */
    static ReadOnlyResult check(ReadOnlyState state, boolean ignoreIdProjectedOut, BooleanSupplier writeLocked) {
        if (state.idProjectedOut() && !ignoreIdProjectedOut) {
            return ReadOnlyResult.BLOCKED_ID_EXCLUDED;
        }
        if (state.readOnlyByDefault()) {
            return ReadOnlyResult.BLOCKED_READ_ONLY;
        }
        if (state.readLocked()) {
            return ReadOnlyResult.BLOCKED_READ_LOCK;
        }
        // With no earlier block, a write lock gives the same BLOCKED_READ_ONLY as a tab that is
        // read-only by default.
        return writeLocked.getAsBoolean() ? ReadOnlyResult.BLOCKED_READ_ONLY : ReadOnlyResult.ALLOWED;
    }
}
