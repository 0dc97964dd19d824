/*
 * Holds the one setting of a store, its database name, fixed at construction and read back
 * unchanged.
 */
package t3.core.store.db.pool;

/**
 * Settings of a secure store: the name of its database, kept as NAME.db in the user's data folder.
 */
public class StoreConfig {
    private final String databaseName;

    public StoreConfig(final String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
