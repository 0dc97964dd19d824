/*
 * Names a SQL table by catalog, schema and name, with get-style methods next to the record's own
 * accessors.
 */
package t3.veltavio.schema;

/**
 * A SQL table by catalog, schema and name.
 */
public record SqlTable(String catalog, String schema, String name) {
    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }
}
