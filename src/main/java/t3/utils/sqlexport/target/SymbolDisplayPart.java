package t3.utils.sqlexport.target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A target table: the documents (or the sub-documents or array elements at one path of them) it
 * holds, its columns, its primary key and the tables it references.
 */
public class SymbolDisplayPart {

    private final String name;
    private final List<TargetColumn> columns = new ArrayList<>();
    private final Set<SymbolDisplayPart> dependencies = new HashSet<>();
    private TargetColumn primaryKey;

    public SymbolDisplayPart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<TargetColumn> getColumns() {
        return columns;
    }

    public TargetColumn getPrimaryKey() {
        return primaryKey;
    }

    /** The tables this one references, as {@link TargetSchema#resolveDependencies()} found them. */
    public Set<SymbolDisplayPart> getDependencies() {
        return dependencies;
    }

    /** Adds the column; the first added is the primary key. */
    TargetColumn add(TargetColumn column) {
        columns.add(column);
        if (primaryKey == null) {
            primaryKey = column;
        }
        return column;
    }

    /** The column of the name, or null. */
    TargetColumn find(String columnName) {
        return columns.stream().filter(c -> c.getName().equals(columnName)).findFirst().orElse(null);
    }
}
