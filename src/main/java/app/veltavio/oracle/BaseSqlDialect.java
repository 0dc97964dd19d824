package app.veltavio.oracle;

import com.google.common.base.Preconditions;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.veltavio.SqlBuilder;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.query.ColumnList;
import t3.veltavio.query.ColumnName;
import t3.veltavio.query.Expression;
import t3.veltavio.query.LiteralExpr;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.query.ValueList;
import t3.veltavio.query.WrappedExpr;
import t3.veltavio.tosql.Table;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.ForeignKey;
import t3.veltavio.tosql.DialectContext;
import t3.veltavio.tosql.ColumnSchema;

/**
 * Holds the registered tables, schema and catalog, and identifier limits. Subclasses supply
 * quoting, truncation and dialect-specific statement shapes.
 */
public abstract class BaseSqlDialect {

    /**
     * Passed to every native type conversion, so column types follow the chosen format.
     */
    protected final SqlFormat format;

    public BaseSqlDialect(SqlFormat format) {
        this.format = format;
    }

    // maximum table name length; may be overwritten from the database metadata
    protected int maxTableNameLength;

    // maximum column name length; may be overwritten from the database metadata
    protected int maxColumnNameLength;

    /**
     * Returns the maximum table name length this dialect supports (after escaping).
     *
     * @return the maximum table name length this dialect supports (after escaping).
     */
    public int getMaxTableNameLength() {
        return this.maxTableNameLength;
    }

    /**
     * Returns the maximum column name length this dialect supports (after escaping).
     *
     * @return the maximum column name length this dialect supports (after escaping).
     */
    public int getMaxColumnNameLength() {
        return this.maxColumnNameLength;
    }

    /**
     * Returns the qualified table name by adding the specified escaped {@code schema} and {@code
     * catalog}
     *
     * @param table the name of the table which shall be prefixed by the schema and catalog
     * @return the qualified table name including schema and catalog
     */
    final String qualifiedTableName(String table) {
        // Null parts are omitted. Schema "S" with a null catalog and table "T" gives "S"."T". When
        // both are set, the catalog comes before the schema.
        String qualifiedTableName = "";
        if (catalog != null) {
            qualifiedTableName += escapeIdentifier(catalog) + ".";
        }
        if (schema != null) {
            qualifiedTableName += escapeIdentifier(schema) + ".";
        }
        qualifiedTableName += escapeIdentifier(table);
        return qualifiedTableName;
    }

    /**
     * Tables are keyed by raw name. The escaped set catches different raw names that become equal
     * after truncation.
     */
    private final Map tables = new HashMap();
    private final Set escapedTableNames = new HashSet();

    protected String schema;
    protected String catalog;

    /**
     * Sets the schema and catalog that prefix qualified table names.
     *
     * @param schema the schema to use
     * @param catalog the catalog to use
     */
    public final void setSchemaAndCatalog(String schema, String catalog) {
        // Affects every qualified name produced after this call, including those in statements
        // built earlier but rendered later.
        this.schema = schema;
        this.catalog = catalog;
    }

    /**
     * Registers the table with the current schema and checks whether the escaped table name is
     * unique and the schema and columns don't collide after applying escaping.
     *
     * @param table the currently registered table.
     */
    public final void registerTable(Table table) {
        Preconditions.checkNotNull(table);
        String escaped = escapeIdentifier(table.getName());
        // Rejects exact duplicates and names that are equal after escaping. With a 30-character
        // limit, two names sharing their first 30 characters collide.
        if (tables.containsKey(table.getName()) || escapedTableNames.contains(escaped)) {
            throw new IllegalArgumentException("A table with the name " + escaped + " already exists.");
        }

        // test for name collisions
        if (table.getColumns().size()
                != table.getColumns().stream()
                .map(col -> escapeIdentifier(col.getName()))
                .distinct()
                .count()) {
            // Fewer distinct escaped names than columns means at least two columns collapse to the
            // same identifier.
            throw new IllegalArgumentException(
                    "The given schema has column name collisions after applying MySQL identifier escaping.");
        }

        // Registration happens only after both checks, so a rejected table leaves no state behind.
        tables.put(table.getName(), table);
        escapedTableNames.add(escaped);
    }

    protected final Table getTable(String tableName) {
        Preconditions.checkNotNull(tableName);
        // Lookup uses the raw name exactly as registered.
        Table table = (Table) tables.get(tableName);
        if (table == null) {
            throw new IllegalArgumentException(
                    "Table with name "
                            + escapeIdentifier(tableName)
                            + " was not registered with this pipeline.");
        }
        return table;
    }

    /**
     * Returns a CREATE TABLE SQL statement for the given table.
     */
    public abstract SqlStatement createTable(String tableName);

    /**
     * Returns a statement that inserts the given column values into the named table.
     */
    public abstract SqlBuilder insertProcedure(String tableName, List valueColumnNames);

    /**
     * Returns an SQL SELECT query with the given set of columns.
     */
    public abstract SqlBuilder selectQuery(SelectQuery query);

    /**
     * Returns a SELECT statement for the given table.
     */
    public String selectAll(String tableName) {
        // The table is qualified with the current schema and catalog. No statement terminator is
        // added.
        Preconditions.checkNotNull(tableName);
        return "SELECT * FROM " + qualifiedTableName(tableName);
    }

    protected final String selectColumns(SelectQuery query) {
        return (String)
                ((List<String>) query.columns).stream().map(this::escapeIdentifier).collect(Collectors.joining(", "));
    }

    protected final String fromClause(SelectQuery query) {
        return " FROM " + qualifiedTableName(query.tableName);
    }

    /**
     * param is the placeholder text repeated in every leaf condition.
     */
    protected final String whereClause(SelectQuery query, String param) {
        if (query.where == null) {
            return "";
        }
        return " WHERE\n    " + conditionSql(query.where, param);
    }

    /**
     * A limit of zero or less yields no clause.
     */
    protected final String limitClause(SelectQuery query) {
        if (query.limit > 0) {
            return " LIMIT " + query.limit;
        }
        return "";
    }

    /**
     * ColumnList becomes AND, ValueList becomes OR, WrappedExpr becomes NOT, ColumnName becomes "=
     * param" and LiteralExpr becomes "LIKE param". Any other expression type throws
     * UnsupportedOperationException. Placeholders appear depth-first.
     */
    private String conditionSql(Expression condition, String param) {
        if (condition instanceof ColumnList) {
            List conditions = new ArrayList();
            for (Expression cond : (List<Expression>) ((ColumnList) condition).items) {
                conditions.add(conditionSql(cond, param));
            }
            return "(" + String.join(" AND\n    ", conditions) + ")";
        } else if (condition instanceof ValueList) {
            List conditions = new ArrayList();
            for (Expression cond : (List<Expression>) ((ValueList) condition).values) {
                conditions.add(conditionSql(cond, param));
            }
            return "(" + String.join(" OR\n    ", conditions) + ")";
        } else if (condition instanceof WrappedExpr) {
            return "( NOT " + conditionSql(((WrappedExpr) condition).inner, param) + ")";
        } else if (condition instanceof ColumnName) {
            return "(" + escapeIdentifier(((ColumnName) condition).name) + " = " + param + ")";
        } else if (condition instanceof LiteralExpr) {
            return "(" + escapeIdentifier(((LiteralExpr) condition).name) + " LIKE " + param + ")";
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns a DROP TABLE SQL statement for the given table.
     */
    public abstract SqlStatement dropTable(
            String tableName, boolean existing, boolean cascade, boolean foreignKeyConstraints);

    /**
     * Returns an ALTER TABLE statement that adds the foreign key constraints of the named table.
     */
    public SqlStatement addForeignKeys(String tableName) {
        // Generic form: one ADD CONSTRAINT per constraint name, separated by commas, after a
        // single ALTER TABLE.
        Table table = getTable(tableName);
        // group foreign keys by constraint name
        Map<String, List<ForeignKey>> foreignKeys = groupByForeignKey(table);
        List<String> foreignTableKeys = new ArrayList<>(foreignKeys.keySet());
        Collections.sort(foreignTableKeys);
        StringBuilder add = new StringBuilder();
        // if there are no foreign keys, emit nothing
        if (!foreignTableKeys.isEmpty()) {
            add.append("ALTER TABLE ").append(qualifiedTableName(table.getName())).append("\n");

            StringBuilder addFrKeyStmts = new StringBuilder();
            for (String key : (List<String>) foreignTableKeys) {
                StringBuilder leftColumns = new StringBuilder(), rightColumns = new StringBuilder();
                String identifierKey = "";
                // collect left side and right side foreign keys separately
                for (ForeignKey fKey : (List<ForeignKey>) foreignKeys.get(key)) {
                    if (leftColumns.length() > 0) {
                        leftColumns.append(", ");
                    }
                    if (rightColumns.length() > 0) {
                        rightColumns.append(", ");
                    }
                    identifierKey = fKey.getConstraintName();
                    String leftTableColumnName = fKey.getSourceColumn();
                    leftColumns.append(escapeIdentifier(leftTableColumnName));
                    String rightTableColumnName = fKey.getTargetColumn();
                    rightColumns.append(escapeIdentifier(rightTableColumnName));
                }
                // associate left side and right side foreign keys into an ADD CONSTRAINT
                // statement
                identifierKey = identifierKey;
                if (addFrKeyStmts.length() > 0) {
                    addFrKeyStmts.append(",\n");
                }
                addFrKeyStmts.append("ADD CONSTRAINT " + escapeIdentifier(identifierKey));
                addFrKeyStmts.append(" ");
                addFrKeyStmts.append("FOREIGN KEY (");
                addFrKeyStmts.append(leftColumns.toString());
                addFrKeyStmts.append(") REFERENCES ");
                addFrKeyStmts.append(qualifiedTableName(foreignKeys.get(key).get(0).getTargetTable()));
                addFrKeyStmts.append("(");
                addFrKeyStmts.append(rightColumns.toString());
                addFrKeyStmts.append(")");
            }
            // add all constraints to the final statement string
            add.append(addFrKeyStmts.toString() + ";\n\n");
        }
        SqlWriter w = newWriter();
        w.append(add.toString());
        return w.toStatement();
    }

    /**
     * Returns an ALTER TABLE statement that drops the foreign key constraints of the named table.
     */
    public SqlStatement dropForeignKeys(String tableName) {
        StringBuilder drop = new StringBuilder();
        Table table = getTable(tableName);
        // group foreign keys by constraint name
        Map<String, List<ForeignKey>> foreignKeys = groupByForeignKey(table);
        List<String> foreignTableKeys = new ArrayList<>(foreignKeys.keySet());
        Collections.sort(foreignTableKeys);
        // if there are no foreign keys, emit nothing
        if (!foreignTableKeys.isEmpty()) {
            drop.append("ALTER TABLE ").append(qualifiedTableName(table.getName())).append("\n");

            StringBuilder dropFrKeyStmts = new StringBuilder();
            // A shared constraint name is dropped only once, however many keys carry it.
            Set<String> alreadyDropped = new HashSet<>();
            for (String keyTable : foreignTableKeys) {
                // drop each constraint only once
                for (ForeignKey fKey : (List<ForeignKey>) foreignKeys.get(keyTable)) {
                    String identifierKey = fKey.getConstraintName();
                    if (!alreadyDropped.contains(identifierKey)) {
                        if (dropFrKeyStmts.length() > 0) {
                            dropFrKeyStmts.append(",\n");
                        }
                        dropFrKeyStmts.append("DROP CONSTRAINT " + escapeIdentifier(identifierKey));
                        alreadyDropped.add(identifierKey);
                    }
                }
            }
            // add all statements to the final string
            drop.append(dropFrKeyStmts.toString() + ";\n\n");
        }

        SqlWriter w = newWriter();
        w.append(drop.toString());
        return w.toStatement();
    }

    /**
     * The native type depends on both the dialect format and the column's context.
     */
    protected final String nativeType(SqlType type, DialectContext context) {
        return type.toNativeSqlType(format, context);
    }

    // native value types collected per table
    private Map valueTypesByTable = new HashMap();

    /**
     * Creates an empty list on first access and returns the live list, which callers append to.
     */
    public List getValueTypes(String table) {
        if (!valueTypesByTable.containsKey(table)) {
            valueTypesByTable.put(table, new ArrayList());
        }
        return (List) valueTypesByTable.get(table);
    }

    /**
     * Appends and never clears, so repeated calls for one table accumulate types. An unknown
     * column throws after earlier columns have already been appended.
     */
    public void collectValueTypes(String tableName, List valueColumnNames) {
        Table table = getTable(tableName);
        for (String name : (List<String>) valueColumnNames) {
            ColumnSchema targetColumn =
                    table
                            .findColumn(name)
                            .orElseThrow(
                                    () ->
                                            new IllegalArgumentException(
                                                    "Table "
                                                            + escapeIdentifier(tableName)
                                                            + " does not have a column named "
                                                            + escapeIdentifier(name)
                                                            + "!"));
            getValueTypes(tableName)
                    .add(nativeType(targetColumn.getSqlType(), targetColumn.getDialectContext()));
        }
    }

    /**
     * Returns a SQL literal which represents the given string.
     */
    public abstract String quoteString(String value);

    /**
     * Returns an identifier quoted in double-quotes. In any case the identifier must be run through
     * {@link #truncateIdentifier(String)} before using this method.
     */
    public abstract String quoteIdentifier(String value);

    /**
     * Shortens and quotes the given SQL schema identifier for use as a column or table name.
     */
    public final String escapeIdentifier(String identifier) {
        // Truncation happens before quoting, so the quotes do not count toward the limit. With a
        // limit of 30, a result can be 32 characters.
        return quoteIdentifier(truncateIdentifier(identifier));
    }

    /**
     * Shortens a given SQL identifier to the maximum length allowed by this SQL dialect and
     * performs optional database-dependent transformations.
     */
    public abstract String truncateIdentifier(String identifier);

    protected final SqlWriter newWriter() {
        return new SqlWriter(this);
    }

    /**
     * Adds the chosen name to escapedNames, so the caller's set grows with each call. The suffix
     * is applied before escaping, so it is subject to truncation.
     */
    protected final String uniqueName(Set escapedNames, String desiredName) {

        String name = escapeIdentifier(desiredName);
        int idx = 1;
        // the first suffix tried is "_2"
        for (; escapedNames.contains(name); name = escapeIdentifier(desiredName + "_" + idx)) {
            idx++;
        }
        escapedNames.add(name);
        return name;
    }

    /**
     * Keeps only columns that are ForeignKey instances and groups them by constraint name, so each
     * group is one constraint. Within a group the column order is kept. A table without foreign
     * keys yields an empty map.
     */
    protected final Map groupByForeignKey(Table table) {
        Map<String, List<ForeignKey>> foreignKeys =
                table
                        .getColumns()
                        .stream()
                        .filter(ForeignKey.class::isInstance)
                        .map(ForeignKey.class::cast)
                        .collect(Collectors.groupingBy(ForeignKey::getConstraintName));
        return foreignKeys;
    }

    /**
     * Returns a native SQL expression for the given value and native SQL type.
     */
    public abstract String valueToSql(SqlValue value, String nativeSqlType);

    /**
     * Text is built when the statement is read, using the limits at that moment. Table names are
     * escaped but not qualified with schema or catalog.
     */
    public SqlStatement addForeignKey(
            String identifier,
            String table,
            List sourceColumns,
            String targetTable,
            List targetColumns) {
        return () ->
                " ALTER TABLE "
                        + escapeIdentifier(table)
                        + " ADD CONSTRAINT "
                        + escapeIdentifier(identifier)
                        + " FOREIGN KEY ("
                        + (String)
                        ((List<String>) sourceColumns).stream().map(this::escapeIdentifier).collect(Collectors.joining(", "))
                        + ") REFERENCES "
                        + escapeIdentifier(targetTable)
                        + "("
                        + (String)
                        ((List<String>) targetColumns).stream().map(this::escapeIdentifier).collect(Collectors.joining(", "))
                        + ") ";
    }

    /**
     * Built lazily like addForeignKey, with the table name unqualified.
     */
    public SqlStatement dropForeignKey(String table, String identifier) {
        return () ->
                " ALTER TABLE " + escapeIdentifier(table) + " DROP CONSTRAINT " + escapeIdentifier(
                        identifier);
    }

    /**
     * No default schema unless a subclass provides one.
     */
    public Optional findDefaultSchema() {
        return Optional.empty();
    }

    /**
     * A null argument leaves the constructor's limits unchanged. The values read here replace the
     * format-based defaults.
     */
    public void readMetadataLimits(DatabaseMetaData meta) {
        if (meta != null) {
            // grab some meta information
            try {
                // fetch restrictions from database metadata
                this.maxTableNameLength = meta.getMaxTableNameLength();
                this.maxColumnNameLength = meta.getMaxColumnNameLength();
            } catch (SQLException e) {
                // If the column limit fails after the table limit was read, the table limit keeps
                // the new value.
                Logger.error(e, "Error reading SQL restrictions from database metadata.");
            }
        }
    }
}
