/*
 * Turns an inferred collection schema into tables, then maps each document onto rows of those
 * tables. The constructor walks the schema once: build recurses through the fields, table creates
 * each table on first use with its key columns and files it under its dotted field path, and
 * sqlType picks the column types. map walks a document along the same dotted paths, so a field
 * reaches a table only if the schema had that path. Child rows get keys that extend the root key,
 * e.g. "x1/items/0", and copy their parent's key into _parent; put converts each value to its
 * column's type or reports it.
 */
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
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.ArrayType;
import t3.utils.sqlexport.schema.CompositeType;
import t3.utils.sqlexport.schema.ObjectType;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;
import t3.veltavio.tosql.SqlType;

/**
 * The tables a collection is exported to, from its inferred schema: the collection's table
 * holds the top-level values keyed by {@code _id}; each sub-document and each array becomes a child
 * table whose rows hold their parent's key ({@value #PARENT}), their own key ({@value #ROW_ID}) and,
 * for arrays, the element's index ({@value #INDEX}); an array of plain values puts them in
 * {@value #VALUE}.
 */
public class TargetSchema {

    /**
     * Names of the key columns added to the child tables; a document field with one of these names
     * gets no column of its own, since build skips names already present.
     */
    static final String ROW_ID = "_rowid";
    static final String PARENT = "_parent";
    static final String INDEX = "_index";
    static final String VALUE = "value";

    private final TargetDatabase database;
    private final String rootName;
    private final List<SymbolDisplayPart> tables = new ArrayList<>();
    /**
     * Keys are dotted field paths without array indexes, with "" for the collection's table, so
     * all elements of one array share one table.
     */
    private final Map<String, SymbolDisplayPart> tablesByPath = new HashMap<>();

    /**
     * The tables of the schema inferred for a collection (see {@link t3.utils.SchemaAnalyzer}),
     * named after its root field.
     */
    public TargetSchema(TargetDatabase database, SchemaField root) {
        this.database = database;
        this.rootName = root.getName();
        // The root's type must be a CompositeType, or the cast throws ClassCastException; the
        // collection's table is path "" with no parent.
        build((CompositeType) root.getType(), table("", null, false), "");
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
                    // Each child table gets the table its _parent column points to.
                    table.getDependencies().add(((ForeignKeyColumn) column).getReferencedTable());
                }
            }
        }
    }

    /** Adds the columns of the type's fields to the table, and their child tables. */
    private void build(CompositeType type, SymbolDisplayPart table, String path) {
        for (SchemaField field : type.getFields()) {
            // Paths are dotted, e.g. field tags under items gives "items.tags", the same paths
            // mapRow builds.
            String childPath = path.isEmpty() ? field.getName() : path + "." + field.getName();
            if (field.getType() instanceof ArrayType array) {
                SymbolDisplayPart elements = table(childPath, table, true);
                // The fields of the element documents become columns of the elements table, at
                // paths under the array's path.
                build(array, elements, childPath);
                // the elements hold the types of the element documents' fields too
                List<SchemaType> fieldTypes = array.getFields().stream().map(SchemaField::getType).toList();
                // Scalar element types that differ from every element field's type share one value
                // column: a single distinct SQL type is kept, and several fall back to TEXT, e.g.
                // int and string elements give INTEGER and TEXT, so the column is TEXT.
                List<SqlType> plain = ((java.util.Set<SchemaType>) array.getElements()).stream()
                        .filter(t -> t instanceof ScalarType && !fieldTypes.contains(t))
                        .map(t -> sqlType(t.getFieldType())).distinct().toList();
                if (!plain.isEmpty()) {
                    elements.add(new TargetColumn(elements, VALUE, plain.size() == 1 ? plain.get(0) : SqlType.TEXT, false));
                }
            } else if (field.getType() instanceof ObjectType object) {
                build(object, table(childPath, table, false), childPath);
            } else if (table.find(field.getName()) == null) {
                table.add(new TargetColumn(table, field.getName(), sqlType(field.getType().getFieldType()), false));
            }
        }
    }

    /** The column type of a field's type; mixed and other types are kept as text. */
    private static SqlType sqlType(FieldType type) {
        switch (type) {
            case NUMBER:
                return SqlType.DOUBLE;
            case NUMBER_INT:
                return SqlType.INTEGER;
            case NUMBER_LONG:
                return SqlType.BIGINT;
            case BOOLEAN:
                return SqlType.BOOLEAN;
            case DATE:
            case ISODATE:
                return SqlType.TIMESTAMP;
            case BINARY:
                return SqlType.BLOB;
            case OBJECT_ID:
                // ObjectIds are stored in their string form, which put makes with String.valueOf.
                return SqlType.VARCHAR;
            default:
                return SqlType.TEXT;
        }
    }

    /** The table of the path, made on first use with its key columns. */
    private SymbolDisplayPart table(String path, SymbolDisplayPart parent, boolean array) {
        SymbolDisplayPart table = tablesByPath.get(path);
        if (table == null) {
            // A name joins the parent's name and the last path segment: root "orders" with path
            // "items" gives "orders_items", and "items.tags" under it gives "orders_items_tags".
            table = new SymbolDisplayPart(parent == null ? rootName : parent.getName() + "_" + path.replaceAll(".*\\.", ""));
            if (parent == null) {
                table.add(new TargetColumn(table, "_id", SqlType.VARCHAR, true));
            } else {
                table.add(new TargetColumn(table, ROW_ID, SqlType.VARCHAR, true));
                // _parent takes the type of the parent's primary key and references it.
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

    /**
     * Gives the SQL type a runtime value would need, which put uses to test whether the value
     * fits; null gives null, and classes not listed, such as String, give TEXT.
     */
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

    /**
     * Of two numeric types the smaller widens to the larger, e.g. INTEGER and BIGINT give BIGINT;
     * anything that is not numeric gives TEXT.
     */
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
        // The key is the _id value as text, e.g. _id "x1" gives "x1"; every child key extends it.
        String key = id == null ? null : String.valueOf(id.getValue());
        mapRow(item, root, "", document, row, key, errors);
        return item;
    }

    private void mapRow(ItemType item, SymbolDisplayPart table, String path, ContainerElement container, RowNode row,
            String key, Consumer<String> errors) {
        for (DocumentNode child : container.listChildren()) {
            String childPath = path.isEmpty() ? child.getName() : path + "." + child.getName();
            SymbolDisplayPart childTable = tablesByPath.get(childPath);
            // Each element becomes a row of the array's table keyed by its position, e.g. the
            // second element of items under "x1" gets key "x1/items/1" and _index 1.
            if (child instanceof ArrayNode && childTable != null) {
                int index = 0;
                for (DocumentNode element : ((ArrayNode) child).listChildren()) {
                    RowNode elementRow = childRow(item, childTable, row, key + "/" + child.getName() + "/" + index);
                    // index++ stores the element's position and then advances, so the nested call
                    // below uses index - 1 to get the same number.
                    put(elementRow, childTable.find(INDEX), index++, errors);
                    // An element document maps its fields into the element row; anything else, a
                    // scalar or a nested array, goes into the value column as its getValue result.
                    if (element instanceof ContainerElement && !(element instanceof ArrayNode)) {
                        mapRow(item, childTable, childPath, (ContainerElement) element, elementRow,
                                key + "/" + child.getName() + "/" + (index - 1), errors);
                    } else {
                        put(elementRow, childTable.find(VALUE), element.getValue(), errors);
                    }
                }
            } else if (child instanceof ContainerElement && childTable != null) {
                // A sub-document gets one child row keyed "<key>/<field>", and its own fields are
                // mapped under that extended key.
                String childKey = key + "/" + child.getName();
                mapRow(item, childTable, childPath, (ContainerElement) child, childRow(item, childTable, row, childKey),
                        childKey, errors);
            } else if (table.find(child.getName()) != null && !(child instanceof ContainerElement)) {
                put(row, table.find(child.getName()), child.getValue(), errors);
            } else {
                // Reached for a field the schema never saw, a scalar where the schema had a
                // container, or a container where it had a scalar; the field is reported and left
                // out.
                errors.accept("Field " + childPath + " of " + key + " is not in the exported tables.");
            }
        }
    }

    private static RowNode childRow(ItemType item, SymbolDisplayPart table, RowNode parent, String key) {
        RowNode row = item.itemFor(table).addNode();
        // The generated key is stored as VARCHAR under the table's primary key, before any field
        // is mapped.
        row.getValues().put(table.getPrimaryKey(), new ColumnValue(SqlType.VARCHAR, key));
        TargetColumn parentKey = table.find(PARENT);
        // Reads what the parent row holds under the referenced column at this moment: a child
        // parent already holds the key set above when it was made, while the root row fills its
        // columns only as mapRow reaches each of its fields.
        row.getValues().put(parentKey, parent.getValues().get(((ForeignKeyColumn) parentKey).getReferencedColumn()));
        return row;
    }

    /** Puts the value, converted to the column's type, into the row. */
    private static void put(RowNode row, TargetColumn column, Object value, Consumer<String> errors) {
        SqlType type = column.getColumnType();
        Object converted;
        // A null value is stored as a ColumnValue holding null, so the column counts as set.
        if (value == null) {
            converted = null;
        } else if (type == SqlType.TEXT || type == SqlType.VARCHAR) {
            // Text columns take any value in its string form, e.g. 42 becomes "42".
            converted = String.valueOf(value);
        } else if (type == SqlType.BLOB && value instanceof Binary) {
            // A BSON Binary is unwrapped to its bytes for BLOB columns; a byte[] passes through
            // the type test below.
            converted = ((Binary) value).getData();
        } else if (typeOf(value) == type || value instanceof Number && wider(typeOf(value), type) == type) {
            converted = value;
        } else {
            errors.accept("Value " + value + " does not fit column " + column.getTable().getName() + "."
                    + column.getName() + " (" + type + ").");
            // The column stays unset in the row, unlike a null value.
            return;
        }
        row.getValues().put(column, new ColumnValue(type, converted));
    }
}
