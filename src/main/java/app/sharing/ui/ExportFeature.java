/*
 * Enumerates the data transfer features, each with a display name and two flags a caller checks
 * before running it on a collection. The first flag says whether a read-only lock is ignored; the
 * second says whether a view lacking _id is tolerated.
 */
package app.sharing.ui;

/**
 * The data transfer features the feature chooser offers: export, IntelliShell script, the imports,
 * the SQL migrations, Data Compare and Sync, Reschema and Data Masking. Each tells whether the
 * read-only locks of a collection stop it.
 */
public enum ExportFeature {
    /**
     * Arguments are the display name, ignoreReadOnly and ignoreIdFieldProjectedOut. Only EXPORT
     * and MIGRATION_TO_SQL get past a read-only lock.
     */
    EXPORT("export", true, true),
    INTELLISHELL_SCRIPT("IntelliShell script", false, true),
    JSON_IMPORT("JSON import", false, true),
    CSV_IMPORT("CSV import", false, true),
    COLLECTION_IMPORT("collection import", false, true),
    SQL_IMPORT("SQL import", false, true),
    BSON_ARCHIVE_IMPORT("BSON archive import", false, true),
    BSON_FOLDER_IMPORT("BSON folder import", false, true),
    MIGRATION_FROM_SQL("SQL to MongoDB migration", false, true),
    MIGRATION_TO_SQL("MongoDB to SQL migration", true, true),
    /**
     * From here on the second flag is false as well, so these three features need _id in the
     * documents.
     */
    DCS("Data Compare and Sync", false, false),
    RESCHEMA("Reschema", false, false),
    DATA_MASKING("Data Masking", false, false);

    private final String description;
    private final boolean ignoreReadOnly;
    private final boolean ignoreIdFieldProjectedOut;

    ExportFeature(String description, boolean ignoreReadOnly, boolean ignoreIdFieldProjectedOut) {
        this.description = description;
        this.ignoreReadOnly = ignoreReadOnly;
        this.ignoreIdFieldProjectedOut = ignoreIdFieldProjectedOut;
    }

    /** The feature's name as messages use it, e.g. "Read-only lock has been enabled, export is not allowed." */
    public String getDescription() {
        // Lower-case except for proper names; the feature chooser capitalizes the first letter.
        return description;
    }

    /** Whether the feature only reads the collection, so no read-only lock stops it. */
    public boolean ignoreReadOnly() {
        return ignoreReadOnly;
    }

    /**
     * Whether the feature works without the _id of the documents shown, so a view that projects
     * _id out does not stop it.
     */
    public boolean ignoreIdFieldProjectedOut() {
        return ignoreIdFieldProjectedOut;
    }
}
