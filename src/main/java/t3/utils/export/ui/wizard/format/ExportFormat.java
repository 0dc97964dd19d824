/*
 * Lists the export targets, each pairing a short title and a longer sentence with the licence
 * feature that gates it. Callers read all three through the getters to build the format choice and
 * to check the licence.
 */
package t3.utils.export.ui.wizard.format;

import t3.utils.Feature;

/**
 * The file formats an export writes, each with the licence feature it needs (none for mongodump,
 * which is the user's own tool).
 */
public enum ExportFormat {
    JSON("JSON", "One file a collection, one document a line, in relaxed extended JSON.",
            Feature.EXPORT_TO_JSON),
    /**
     * The only constant with a null feature, so callers of getAppFeature must handle null.
     */
    MONGODUMP("mongodump", "BSON files that mongorestore reads, written by the mongodump tool "
            + "set in the preferences.", null),
    CSV("CSV", "One file a collection, a column a field, its type in the header (e.g. \"age.int32()\").",
            Feature.EXPORT_TO_CSV),
    EXCEL("Excel", "One .xlsx workbook a collection, a column a field.", Feature.EXPORT_TO_EXCEL),
    SQL("SQL", "Tables of a SQL database.", Feature.SQL_EXPORT),
    COLLECTION("Another collection", "A copy of each collection, with its indexes and validator, "
            + "in a database of an open connection.", Feature.EXPORT_TO_ANOTHER_COLLECTION);

    /**
     * The short title, e.g. "CSV"; descriptionExtra holds the longer sentence that goes with it.
     */
    private final String descriptionTitle;
    private final String descriptionExtra;
    private final Feature appFeature;

    ExportFormat(String descriptionTitle, String descriptionExtra, Feature appFeature) {
        this.descriptionTitle = descriptionTitle;
        this.descriptionExtra = descriptionExtra;
        this.appFeature = appFeature;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String getDescriptionExtra() {
        return descriptionExtra;
    }

    /** The feature the licence must grant for this format, or null when none is needed. */
    public Feature getAppFeature() {
        return appFeature;
    }
}
