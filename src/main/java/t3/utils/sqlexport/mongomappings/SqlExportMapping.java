/*
 * Holds a target schema and a drop mode, and takes one collection's export through them.
 * initialize resolves the tables' foreign-key dependencies once, and validateSchema checks the
 * existing tables when nothing is dropped. mapRecord then turns each document into rows through
 * the schema, handing it the session's log so that values that cannot be mapped are reported
 * rather than thrown.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.utils.document.DocumentNode2;
import t3.utils.sqlexport.target.ItemType;
import t3.utils.sqlexport.target.SymbolDisplayPart;
import t3.utils.sqlexport.target.TargetColumn;
import t3.utils.sqlexport.target.TargetSchema;
import t3.utils.transfer.source.ExportException;

/**
 * How a collection's documents become rows of SQL tables: the target schema and whether existing
 * tables are dropped first.
 */
public class SqlExportMapping {

    private final TargetSchema schema;
    private final DropMode dropMode;

    public SqlExportMapping(TargetSchema schema, DropMode dropMode) {
        this.schema = schema;
        this.dropMode = dropMode;
    }

    public TargetSchema getSchema() {
        return schema;
    }

    public DropMode getDropMode() {
        return dropMode;
    }

    /** Resolves the tables' references before the first record. */
    public void initialize(SqlRecordSession session) {
        schema.resolveDependencies();
    }

    /**
     * Refuses the export when tables that stay (no drop) lack columns the export writes.
     */
    public void validateSchema() {
        // With DROP or DROP_CASCADE nothing is checked here; only tables that are kept get
        // compared.
        if (dropMode != DropMode.NO_DROP) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (SymbolDisplayPart table : schema.getTables()) {
            // Existing names are lower case, so the table and column names are lowered before the
            // lookup; a table the database lacks gives null, and its columns are skipped, so a
            // table that does not exist yet adds nothing to missing.
            Set<String> columns = schema.getDatabase().getExisting().columnsByTable().get(table.getName().toLowerCase());
            for (TargetColumn column : columns == null ? List.<TargetColumn>of() : table.getColumns()) {
                if (!columns.contains(column.getName().toLowerCase())) {
                    missing.add(table.getName() + "." + column.getName());
                }
            }
        }
        if (!missing.isEmpty()) {
            throw new ExportException("The existing tables lack the columns " + String.join(", ", missing));
        }
    }

    public ItemType mapRecord(SqlRecordSession session, DocumentNode2 record) {
        return schema.map(record, session.getLog()::error);
    }
}
