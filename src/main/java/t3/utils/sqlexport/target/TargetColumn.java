/*
 * Describes one column of a target table: its owning table, name, SQL type, and whether it must
 * hold a value.
 */
package t3.utils.sqlexport.target;

import t3.veltavio.tosql.SqlType;

/**
 * A column of a target table: the field (or key) it holds and its SQL type.
 */
public class TargetColumn {

    private final SymbolDisplayPart table;
    private final String name;
    private final SqlType type;
    /**
     * True for the key columns _id, _rowid, _parent and _index; the columns built for fields pass
     * false.
     */
    private final boolean required;

    public TargetColumn(SymbolDisplayPart table, String name, SqlType type, boolean required) {
        this.table = table;
        this.name = name;
        this.type = type;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public SymbolDisplayPart getTable() {
        return table;
    }

    /**
     * Only ForeignKeyColumn answers true, and TargetSchema.resolveDependencies uses this to find
     * references.
     */
    public boolean isForeignKey() {
        return false;
    }

    public boolean isRequired() {
        return required;
    }

    public SqlType getColumnType() {
        return type;
    }

    public SqlType getValueType() {
        return type;
    }
}
