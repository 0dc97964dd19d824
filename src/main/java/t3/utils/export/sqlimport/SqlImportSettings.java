/*
 * Holds the SQL import's state, shared by the tab and its helpers: the source table, the target,
 * the read options and the masking unit. The fields are set directly within the package. The
 * masking unit starts without settings; a preview fills them in, and a new table clears them.
 */
package t3.utils.export.sqlimport;

import t3.datamasking.MaskingLimitGuard;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.export.units.ExportableUnit;
import t3.veltavio.options.QueryOptions;

/**
 * What the SQL import reads and where it writes: the source table, the target database and
 * collection, the read options and the masking unit the preview infers.
 */
class SqlImportSettings {

    /** The read options; the tab's check box turns dotted names into nested documents. */
    static class ImportOptions extends QueryOptions {
        /**
         * Turning this on makes dotted field names produce nested documents.
         */
        void setOptionEnabled(boolean enabled) {
            setAllowSubDocuments(enabled);
        }
    }

    /** The masking of the import: the unit whose rules mask the rows. */
    record MaskingHolder(MaskingUnit getMaskingUnit) implements ExportableUnit {
        @Override
        public boolean isMaskingEnabled() {
            // Masking counts as enabled only when the unit actually masks something.
            return MaskingLimitGuard.isUnitMasked(getMaskingUnit);
        }
    }

    private final ImportOptions options = new ImportOptions();
    /**
     * One unit lasts for the life of the settings; only its settings are replaced, by a preview or
     * a new table.
     */
    private final MaskingHolder masking = new MaskingHolder(new MaskingUnit(null, null, null));
    /**
     * The catalog and schema may be null when the database does not use them.
     */
    String catalog;
    String schema;
    String sourceTable;
    String targetDatabase;
    String targetCollection;

    ImportOptions getOptions() {
        return options;
    }

    MaskingHolder getMaskingConfig() {
        return masking;
    }

    String getSourceTable() {
        return sourceTable;
    }

    /** The source table with its schema, or null while none is chosen. */
    String getSourceName() {
        // For example, schema "public" and table "users" give "public.users"; with no schema, just
        // "users".
        return sourceTable == null ? null : schema == null ? sourceTable : schema + "." + sourceTable;
    }

    String getTargetDatabase() {
        return targetDatabase;
    }

    String getTargetCollection() {
        return targetCollection;
    }
}
