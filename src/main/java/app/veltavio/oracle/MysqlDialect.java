/*
 * Turns table metadata and queries into MySQL SQL text: CREATE TABLE, parameterised INSERT,
 * SELECT, DROP TABLE, foreign-key drops and value literals. Statements are built in a SqlWriter
 * from newWriter. They are returned either as the writer itself, when placeholders remain to be
 * bound, or as a finished SqlStatement. Identifiers get backticks and strings are escaped here,
 * while value literals go through a DialectValueFormatter that calls back into this class.
 * createTable and dropForeignKeys read the table through getTable, so it must already be
 * registered with the base class.
 */
package app.veltavio.oracle;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.veltavio.SqlBuilder;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.tosql.ColumnSchema;
import t3.veltavio.tosql.ForeignKey;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.Table;

public class MysqlDialect extends BaseSqlDialect {

  /**
   * Sets 63-character limits; truncateIdentifier applies the table limit to every name it
   * shortens.
   */
  public MysqlDialect(SqlFormat format) {
    super(format);
    maxTableNameLength = 63;
    maxColumnNameLength = 63;
  }

  @Deprecated
  MysqlDialect() {
    this(SqlFormat.MYSQL);
  }

  /**
   * Each column name is made unique through uniqueName and stored back with setEscapedName so
   * later statements reuse it. Primary-key slots are filled by identity match against the key
   * list, so key order wins over column order: keys [id, org] over columns org, id still give
   * PRIMARY KEY (id, org) in escaped form.
   */
  @Override
  public SqlStatement createTable(String tableName) {
    Preconditions.checkNotNull(tableName);

    Table table = getTable(tableName);
    SqlWriter sql = newWriter();
    Set<String> columnNames = new HashSet<>();
    String[] primaryKeys = new String[table.getPrimaryKeys().size()];

    sql.append("CREATE TABLE ");
    sql.append(qualifiedTableName(table.getName()));
    sql.append(" (");

    boolean first = true;
    for (ColumnSchema column : table.getColumns()) {
      String columnName = uniqueName(columnNames, column.getName());
      column.setEscapedName(columnName);

      if (!first) {
        sql.append(",");
      }
      sql.append("\n    ");
      sql.append(columnName);
      sql.append(" ");
      sql.append(nativeType(column.getSqlType(), column.getDialectContext()));
      if (!column.isNullable()) {
        sql.append(" NOT NULL");
      }
      if (column.isAutoIncrement()) {
        sql.append(" AUTO_INCREMENT");
      }
      for (int ii = 0; ii < table.getPrimaryKeys().size(); ++ii) {
        if (table.getPrimaryKeys().get(ii) == column) {
          primaryKeys[ii] = columnName;
        }
      }
      first = false;
    }

    // A key not found among the columns leaves a null slot, which is logged as an error rather
    // than thrown.
    if (Arrays.stream(primaryKeys).anyMatch(Objects::isNull)) {
      Logger.error("Expected escaped names for all primary keys");
    }
    if (primaryKeys.length > 0) {
      sql.append(",\n    PRIMARY KEY (" + Arrays.stream(primaryKeys).collect(Collectors.joining(", ")) + ")");
    }

    sql.append("\n) CHARSET=utf8mb4;\n\n");
    return sql.toStatement();
  }

  @Override
  public SqlBuilder insertProcedure(String tableName, List columns) {
    Preconditions.checkNotNull(tableName);
    Preconditions.checkNotNull(columns);

    SqlWriter sql = newWriter();
    sql.setTableName(tableName);

    collectValueTypes(tableName, columns);

    sql.append("INSERT INTO ");
    sql.append(qualifiedTableName(tableName));
    sql.append(" (");
    sql.append(((List<String>) columns).stream()
        .map(this::escapeIdentifier)
        .collect(Collectors.joining(", ")));
    sql.append(")\n");
    sql.append("    VALUES\n");
    sql.append("        (");

    for (int ii = 0; ii < columns.size(); ++ii) {
      if (ii > 0) {
        sql.append(", ");
      }
      sql.appendPlaceholder();
    }
    sql.append(");\n");

    return sql;
  }

  @Override
  public SqlStatement dropTable(String tableName, boolean existing, boolean cascade, boolean foreignKeyConstraints) {
    Preconditions.checkNotNull(tableName);

    SqlWriter sql = newWriter();

    // IF EXISTS is added only when existing is false.
    sql.append("DROP TABLE " + (!existing ? "IF EXISTS " : "") + qualifiedTableName(tableName) + ";\n");

    return sql.toStatement();
  }

  @Override
  public SqlStatement dropForeignKey(String tableName, String foreignKeyName) {
    // The text is produced each time the statement is read, and uses escapeIdentifier rather than
    // qualifiedTableName.
    return () -> {
      return " ALTER TABLE " + escapeIdentifier(tableName) + " DROP FOREIGN KEY " + escapeIdentifier(foreignKeyName);
    };
  }

  @Override
  public SqlBuilder selectQuery(SelectQuery query) {
    SqlWriter sql = newWriter();

    // Clause order is fixed as columns, FROM, WHERE, LIMIT, and WHERE uses the writer's placeholder.
    sql.append("SELECT ");
    sql.append(selectColumns(query));
    sql.append(fromClause(query));
    sql.append(whereClause(query, sql.placeholder));
    sql.append(limitClause(query));
    sql.append(";\n");

    return sql;
  }

  /**
   * Uses backslash escapes for NUL, backspace, tab, newline, carriage return, backslash and
   * Ctrl-Z, and doubles single quotes; all other characters pass unchanged. For example, it's
   * followed by a newline becomes 'it''s\n', with a literal backslash and n.
   */
  @Override
  public String quoteString(String src) {
    StringBuilder result = new StringBuilder();
    result.append('\'');
    for (int ii = 0; ii < src.length(); ++ii) {
      char ch = src.charAt(ii);
      switch (ch) {
        case 0:
          result.append("\\0");
          break;
        case '\b':
          result.append("\\b");
          break;
        case '\t':
          result.append("\\t");
          break;
        case '\n':
          result.append("\\n");
          break;
        case '\r':
          result.append("\\r");
          break;
        case '\\':
          result.append("\\\\");
          break;
        case 26: // Ctrl-Z
          result.append("\\Z");
          break;
        case '\'':
          result.append("''");
          break;
        default:
          result.append(ch);
          break;
      }
    }
    result.append('\'');
    return result.toString();
  }

  @Override
  public String quoteIdentifier(String identifier) {
    return "`" + identifier.replace("`", "``") + "`";
  }

  /**
   * NUL becomes ?, trailing spaces are removed, an empty result becomes ?, and then the name is
   * cut to maxTableNameLength. For example, three spaces give ? and a 70-character name keeps its
   * first 63.
   */
  @Override
  public String truncateIdentifier(String name) {
    String result = name;
    result = result.replace("\0", "?");
    while (result.endsWith(" ")) {
      result = result.substring(0, result.length() - 1);
    }
    if (result.length() == 0) {
      result = "?";
    }
    if (result.length() > maxTableNameLength) {
      result = result.substring(0, maxTableNameLength);
    }
    return result;
  }

  @Override
  public Optional<SqlStatement> findDefaultSchema() {
    return Optional.of(() -> {
      return "SET NAMES 'utf8' COLLATE 'utf8_general_ci';\n\n";
    });
  }

  @Override
  public String valueToSql(SqlValue value, String documentPath) {
    // A null payload gives NULL directly; otherwise the value's own type picks the
    // DialectValueFormatter method.
    if (value.getValue() == null) {
      return "NULL";
    } else {
      return (String) value.accept(new DialectValueFormatter(this));
    }
  }

  /**
   * Bytes 0x0A, 0xFF give x'0AFF'; an empty array gives x''.
   */
  final String hexLiteral(byte[] data) {
    return "x'" + BaseEncoding.base16().upperCase().encode(data) + "'";
  }

  /**
   * Prints in UTC with milliseconds followed by three literal zeros, so half a second past noon
   * ends in 12:00:00.500000. Each call makes its own SimpleDateFormat, since that class is not
   * thread-safe to share.
   */
  static String formatTimestamp(Date value) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(value);
  }

  @Override
  public SqlStatement dropForeignKeys(String tableName) {
    StringBuilder sql = new StringBuilder();
    Table table = getTable(tableName);

    Map<String, List<ForeignKey>> foreignKeys = groupByForeignKey(table);
    List<String> keys = new ArrayList<>(foreignKeys.keySet());
    Collections.sort(keys);

    if (!keys.isEmpty()) {
      sql.append("ALTER TABLE ");
      sql.append(qualifiedTableName(table.getName()));
      sql.append("\n");

      StringBuilder drops = new StringBuilder();
      Set<String> dropped = new HashSet<>();
      for (String dbName : keys) {
        for (ForeignKey fk : foreignKeys.get(dbName)) {
          String constraint = fk.getConstraintName();
          if (!dropped.contains(constraint)) {
            if (drops.length() > 0) {
              drops.append(",\n");
            }
            drops.append("DROP FOREIGN KEY " + escapeIdentifier(constraint));
            dropped.add(constraint);
          }
        }
      }

      sql.append(drops.toString() + ";\n\n");
    }
    SqlWriter sw = newWriter();
    sw.append(sql.toString());
    return sw.toStatement();
  }
}
