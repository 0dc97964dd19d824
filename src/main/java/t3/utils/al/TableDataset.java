/*
 * Separates the plan's name for a dataset from the table it reads, so one table can appear under
 * several plan names.
 */
package t3.utils.al;

import t3.veltavio.TableIdentifier;

/**
 * A dataset of a table's rows; the schema and catalog are null for the connection's own.
 */
public record TableDataset(String name, String schemaName, String catalogName, String tableName) implements Source2 {

    public TableDataset(String name, String tableName) {
        this(name, null, null, tableName);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getTableName() {
        return tableName;
    }

    /** The table's name after its schema's, when it has one. */
    public String getQualifiedName() {
        // Schema hr and table emp give hr.emp; the catalog never appears in this name.
        return schemaName == null ? tableName : schemaName + "." + tableName;
    }

    public TableIdentifier getTableIdentifier() {
        // The identifier keeps the catalog too, null included.
        return new TableIdentifier(catalogName, schemaName, tableName);
    }
}
