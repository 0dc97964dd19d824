package t3.utils.sqlexport.target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.types.Binary;
import org.bson.types.ObjectId;

import app.utils.document.ArrayNode;
import app.utils.document.ContainerElement;
import app.utils.document.DocumentNode;
import t3.veltavio.tosql.SqlType;

/**
 * The tables a collection is exported to, inferred from sampled documents: the collection's table
 * holds the top-level values keyed by {@code _id}; each sub-document and each array becomes a child
 * table whose rows hold their parent's key ({@value #PARENT}), their own key ({@value #ROW_ID}) and,
 * for arrays, the element's index ({@value #INDEX}); an array of plain values puts them in
 * {@value #VALUE}.
 */
public class TargetSchema {

    static final String ROW_ID = "_rowid";
    static final String PARENT = "_parent";
    static final String INDEX = "_index";
    static final String VALUE = "value";

    private final TargetDatabase database;
    private final String rootName;
    private final List<SymbolDisplayPart> tables = new ArrayList<>();
    private final Map<String, SymbolDisplayPart> tablesByPath = new HashMap<>();

    public TargetSchema(TargetDatabase database, String rootName) {
        this.database = database;
        this.rootName = rootName;
    }

    public TargetDatabase getDatabase() {
        return database;
    }

    public List<SymbolDisplayPart> getTables() {
        return tables;
    }

    /** Child rows go with their parent row. */
    public String getForeignKeyRule(String table, String referencedTable) {
        return "CASCADE";
    }

    /** Gives each table the tables its foreign keys reference. */
    public void resolveDependencies() {
        for (SymbolDisplayPart table : tables) {
            for (TargetColumn column : table.getColumns()) {
                if (column.isForeignKey()) {
                    table.getDependencies().add(((ForeignKeyColumn) column).getReferencedTable());
                }
            }
        }
    }

    /** Adds the tables and columns the document needs. */
    public void addSample(ContainerElement document) {
        sample(table("", null, false), "", document);
    }

    private void sample(SymbolDisplayPart table, String path, ContainerElement container) {
        for (DocumentNode child : container.listChildren()) {
            String childPath = path.isEmpty() ? child.getName() : path + "." + child.getName();
            if (child instanceof ArrayNode) {
                SymbolDisplayPart elements = table(childPath, table, true);
                for (DocumentNode element : ((ArrayNode) child).listChildren()) {
                    if (element instanceof ContainerElement && !(element instanceof ArrayNode)) {
                        sample(elements, childPath, (ContainerElement) element);
                    } else {
                        column(elements, VALUE, element.getValue());
                    }
                }
            } else if (child instanceof ContainerElement) {
                sample(table(childPath, table, false), childPath, (ContainerElement) child);
            } else {
                column(table, child.getName(), child.getValue());
            }
        }
    }

    /** The table of the path, made on first use with its key columns. */
    private SymbolDisplayPart table(String path, SymbolDisplayPart parent, boolean array) {
        SymbolDisplayPart table = tablesByPath.get(path);
        if (table == null) {
            table = new SymbolDisplayPart(parent == null ? rootName : parent.getName() + "_" + path.replaceAll(".*\\.", ""));
            if (parent == null) {
                table.add(new TargetColumn(table, "_id", SqlType.VARCHAR, true));
            } else {
                table.add(new TargetColumn(table, ROW_ID, SqlType.VARCHAR, true));
                table.add(new ForeignKeyColumn(table, PARENT, parent.getPrimaryKey()));
                if (array) {
                    table.add(new TargetColumn(table, INDEX, SqlType.INTEGER, true));
                }
            }
            tablesByPath.put(path, table);
            tables.add(table);
        }
        return table;
    }

    /** Adds the column, or widens its type to hold the value too. */
    private void column(SymbolDisplayPart table, String name, Object value) {
        SqlType type = typeOf(value);
        TargetColumn column = table.find(name);
        if (column == null) {
            table.add(new TargetColumn(table, name, type == null ? SqlType.TEXT : type, false));
        } else if (type != null && column.getColumnType() != type && !name.equals("_id")) {
            table.getColumns().set(table.getColumns().indexOf(column),
                    new TargetColumn(table, name, wider(column.getColumnType(), type), false));
        }
    }

    private static SqlType typeOf(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Integer) {
            return SqlType.INTEGER;
        } else if (value instanceof Long) {
            return SqlType.BIGINT;
        } else if (value instanceof Double || value instanceof Float) {
            return SqlType.DOUBLE;
        } else if (value instanceof Boolean) {
            return SqlType.BOOLEAN;
        } else if (value instanceof Date) {
            return SqlType.TIMESTAMP;
        } else if (value instanceof Binary || value instanceof byte[]) {
            return SqlType.BLOB;
        }
        return value instanceof ObjectId ? SqlType.VARCHAR : SqlType.TEXT;
    }

    private static SqlType wider(SqlType a, SqlType b) {
        List<SqlType> numbers = List.of(SqlType.INTEGER, SqlType.BIGINT, SqlType.DOUBLE);
        if (numbers.contains(a) && numbers.contains(b)) {
            return numbers.get(Math.max(numbers.indexOf(a), numbers.indexOf(b)));
        }
        return SqlType.TEXT;
    }

    /**
     * Maps a document to its rows; a value that does not fit its column, or whose field no sampled
     * document had, is told to {@code errors} and left out.
     */
    public ItemType map(ContainerElement document, Consumer<String> errors) {
        ItemType item = new ItemType();
        SymbolDisplayPart root = tablesByPath.get("");
        RowNode row = item.itemFor(root).addNode();
        DocumentNode id = document.listChildren().stream().filter(c -> c.getName().equals("_id")).findFirst()
                .orElse(null);
        String key = id == null ? null : String.valueOf(id.getValue());
        mapRow(item, root, "", document, row, key, errors);
        return item;
    }

    private void mapRow(ItemType item, SymbolDisplayPart table, String path, ContainerElement container, RowNode row,
            String key, Consumer<String> errors) {
        for (DocumentNode child : container.listChildren()) {
            String childPath = path.isEmpty() ? child.getName() : path + "." + child.getName();
            SymbolDisplayPart childTable = tablesByPath.get(childPath);
            if (child instanceof ArrayNode && childTable != null) {
                int index = 0;
                for (DocumentNode element : ((ArrayNode) child).listChildren()) {
                    RowNode elementRow = childRow(item, childTable, row, key + "/" + child.getName() + "/" + index);
                    put(elementRow, childTable.find(INDEX), index++, errors);
                    if (element instanceof ContainerElement && !(element instanceof ArrayNode)) {
                        mapRow(item, childTable, childPath, (ContainerElement) element, elementRow,
                                key + "/" + child.getName() + "/" + (index - 1), errors);
                    } else {
                        put(elementRow, childTable.find(VALUE), element.getValue(), errors);
                    }
                }
            } else if (child instanceof ContainerElement && childTable != null) {
                String childKey = key + "/" + child.getName();
                mapRow(item, childTable, childPath, (ContainerElement) child, childRow(item, childTable, row, childKey),
                        childKey, errors);
            } else if (table.find(child.getName()) != null && !(child instanceof ContainerElement)) {
                put(row, table.find(child.getName()), child.getValue(), errors);
            } else {
                errors.accept("Field " + childPath + " of " + key + " is not in the exported tables.");
            }
        }
    }

    private static RowNode childRow(ItemType item, SymbolDisplayPart table, RowNode parent, String key) {
        RowNode row = item.itemFor(table).addNode();
        row.getValues().put(table.getPrimaryKey(), new ColumnValue(SqlType.VARCHAR, key));
        TargetColumn parentKey = table.find(PARENT);
        row.getValues().put(parentKey, parent.getValues().get(((ForeignKeyColumn) parentKey).getReferencedColumn()));
        return row;
    }

    /** Puts the value, converted to the column's type, into the row. */
    private static void put(RowNode row, TargetColumn column, Object value, Consumer<String> errors) {
        SqlType type = column.getColumnType();
        Object converted;
        if (value == null) {
            converted = null;
        } else if (type == SqlType.TEXT || type == SqlType.VARCHAR) {
            converted = String.valueOf(value);
        } else if (type == SqlType.BLOB && value instanceof Binary) {
            converted = ((Binary) value).getData();
        } else if (typeOf(value) == type || value instanceof Number && wider(typeOf(value), type) == type) {
            converted = value;
        } else {
            errors.accept("Value " + value + " does not fit column " + column.getTable().getName() + "."
                    + column.getName() + " (" + type + ").");
            return;
        }
        row.getValues().put(column, new ColumnValue(type, converted));
    }
}
