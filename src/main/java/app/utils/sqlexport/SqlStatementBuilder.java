/*
 * Turns a target schema into DDL and mapped items into INSERT statements. Each statement is
 * wrapped in a PendingStatement with its type, table and optional undo statement. A dialect
 * statement builder taken from the schema's connector renders all SQL; buildCreateStatements is
 * where each table is registered with it, while the alter and drop builders pass only table names.
 * Drop order comes from a reversed topological sort of table dependencies. Insert order comes from
 * a depth-first walk of foreign-key references within one item, so referenced rows are written
 * first.
 */
package app.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import t3.veltavio.SqlStatement;
import app.veltavio.oracle.BaseSqlDialect;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.Table;
import t3.utils.GraphUtils;
import t3.utils.OutputTab;
import t3.utils.sqlexport.target.ColumnValue;
import t3.utils.sqlexport.target.ForeignKeyColumn;
import t3.utils.sqlexport.target.ItemType;
import t3.utils.sqlexport.target.RowNode;
import t3.utils.sqlexport.target.SymbolDisplayPart;
import t3.utils.sqlexport.target.TargetColumn;
import t3.utils.sqlexport.target.TargetItem;
import t3.utils.sqlexport.target.TargetSchema;

/**
 * Builds CREATE TABLE, ALTER TABLE and DROP TABLE statements for
 * {@link TargetSchema} instances, and INSERT statements for
 * {@link ItemType} instances.
 * 
 */
public class SqlStatementBuilder
{
   private final TargetSchema		 schema;

   /**
    * Dialect builder that renders every statement here; tables are registered with it in
    * buildCreateStatements.
    */
   private final BaseSqlDialect	   builder;

   public SqlStatementBuilder (final TargetSchema schema)
   {
      this.schema = schema;
      builder = schema.getDatabase ().getConnector ().getDialect ().createStatementBuilder ();
   }

   /**
    * Creates CREATE TABLE statements for all tables of the schema, each with
    * the matching DROP TABLE statement as undo statement.
    */
   public List buildCreateStatements ()
   {
      final List statements = new ArrayList<> ();

      // Only the first table in the list gets true as the last dropTable argument.
      boolean isFirstTable = true;

      for (final SymbolDisplayPart table : (List<SymbolDisplayPart>) schema.getTables ())
      {
         final String tableName = table.getName ();

         final Table targetTable = new Table (tableName);

         for (final TargetColumn column : (List<TargetColumn>) table.getColumns ())
         {
            final String columnName = column.getName ();

            // Foreign keys are added nullable and typed like the referenced column; the required
            // check below runs after either branch, so it can still make them NOT NULL.
            if (column.isForeignKey () == true)
            {
               final ForeignKeyColumn key = (ForeignKeyColumn) column;
               final TargetColumn referencedColumn = key.getReferencedColumn ();

               final String referencedTable = referencedColumn.getTable ().getName ();

               // The rule comes from the schema for this pair of tables and is passed through
               // unchanged.
               final String rule = schema.getForeignKeyRule  (tableName, referencedTable);

               targetTable.addForeignKey (columnName, referencedColumn.getColumnType (), referencedTable,
                     referencedColumn.getName (), rule).setNullable (true);
            }
            else
            {
               targetTable.addColumn (columnName, column.getColumnType ());
            }

            if (column.isRequired () == true)
            {
               targetTable.findColumn (columnName).ifPresent (index -> index.setNullable (false));
            }
         }

         final String pk = table.getPrimaryKey ().getName ();
         targetTable.setPrimaryKey (pk);

         builder.registerTable (targetTable);

         final SqlStatement createStatement = builder.createTable (tableName);
         // The undo drop uses the second flag true and no cascade, unlike the drops built in
         // buildDropStatements.
         final SqlStatement undoStatement = builder.dropTable (tableName, true, false, isFirstTable);

         isFirstTable = false;

         // Maps each column to the position of its quoted name in the CREATE text, for example 24
         // if the quoted name first appears at character 24; indexOf takes the first match, and
         // columns whose quoted name is absent are left out.
         final Map columnOffsets = new HashMap<> ();

         final String stringOutput = createStatement.toSqlString ();
         for (final TargetColumn column : (List<TargetColumn>) table.getColumns ())
         {
            final int offset = stringOutput.indexOf (builder.quoteIdentifier (column.getName ()));

            if (offset < 0)
            {
               continue;
            }

            columnOffsets.put (column, offset);
         }

         statements.add (
               new PendingStatement (StatementType.CREATE_TABLE, createStatement, undoStatement, table, columnOffsets));
      }

      return statements;
   }

   public List buildAlterStatements ()
   {
      // Runs on every call, including when run builds these statements without executing them.
      schema.resolveDependencies ();

      final List statements = new ArrayList<> ();

      for (final SymbolDisplayPart table : (List<SymbolDisplayPart>) schema.getTables ())
      {
         final String name = table.getName ();

         final SqlStatement alterStatement = builder.addForeignKeys (name);
         final SqlStatement undoStatement = builder.dropForeignKeys (name);

         // Tables whose foreign-key SQL renders empty get no statement.
         if (alterStatement.toSqlString ().isEmpty () == false)
         {
            statements
                  .add (new PendingStatement (StatementType.ALTER_TABLE, alterStatement, undoStatement, table,
                        Collections.emptyMap ()));
         }
      }
      return statements;
   }

   private List orderedTables ()
   {
      final List tables = schema.getTables ();

      try
      {
         return GraphUtils.topologicalSort (tables,
               (Function<SymbolDisplayPart, Set>) SymbolDisplayPart::getDependencies,
               (Function<SymbolDisplayPart, Set>) Set::of, new HashSet<> ());
      }
      catch (final OutputTab ex)
      {
         Logger.error (ex, "Failed to order SQL Table Dependencies");
         // Null tells buildDropStatements to fall back to schema order.
         return null;
      }
   }

   /**
    * Creates drop table statements for all tables in the target schema,
    * dependent tables first if the dependency order can be determined.
    * 
    * @param cascadeConstraints
    *             Flag passed to the corresponding builder method.
    */
   public List buildDropStatements (final boolean cascadeConstraints)
   {
      final List statements = new ArrayList<> ();

      boolean isFirstTable = true;

      List tables;

      final List ordered = orderedTables ();
      if (ordered == null)
      {
         tables = schema.getTables ();
      }
      else
      {
         // Copied before reversing, so the list returned by the sort is left untouched.
         tables = new ArrayList<> (ordered);
         Collections.reverse (tables);
      }

      for (final SymbolDisplayPart table : (List<SymbolDisplayPart>) tables)
      {
         final String tableName = table.getName ();

         final SqlStatement dropStatement = builder.dropTable (tableName, false, cascadeConstraints,
               isFirstTable);

         isFirstTable = false;

         // Empty SQL from the dialect means there is nothing to drop, so the table is skipped;
         // drops carry no undo statement.
         if (dropStatement.toSqlString ().isEmpty () == false)
         {
            statements.add (
                  new PendingStatement (StatementType.DROP_TABLE, dropStatement, null, table, Collections.emptyMap ()));
         }
      }

      return statements;
   }

   /*
    * records the node after all nodes it references through foreign keys, so
    * referenced rows are inserted first.
    */
   private void visitTable (final ItemType item, final RowNode node,
         final List ordered, final Set visited)
   {
      // Checked first, so a row referenced by several others is emitted once.
      if (visited.contains (node) == true)
      {
         return;
      }

      for (final TargetColumn column : (Set<TargetColumn>) node.getValues ().keySet ())
      {
         if (column.isForeignKey () == false)
         {
            continue;
         }

         final ForeignKeyColumn key = (ForeignKeyColumn) column;
         final ColumnValue value = (ColumnValue) node.getValues ().get (key);
         // A foreign key without a value references nothing, so it adds no ordering constraint.
         if (value == null)
         {
            continue;
         }

         final SymbolDisplayPart table = key.getReferencedTable ();

         // The referenced row is found among this item's rows for the referenced table, by the key
         // value.
         final TargetItem targetItem = (TargetItem) item.getTargetItems ().get (table);

         final RowNode target = targetItem.findNode (value);
         assert target != null;

         // For example, if an order row's key points to a customer row, the walk appends the
         // customer row before the order row.
         visitTable (item, target, ordered, visited);
      }

      // Marked only after its references are placed, so ordered lists every node after the nodes
      // it points to.
      visited.add (node);
      ordered.add (node);
   }

   /**
    * Creates a single insert statement for a node. The statement contains a
    * value for each column in the table, null where the node has no value.
    * 
    * @return The generated statement.
    */
   private PendingStatement buildInsert (final TargetItem targetItem,
         final RowNode node)
   {
      final List columnNames = new ArrayList<> ();
      final List values = new ArrayList<> ();

      final Map nodeValues = node.getValues ();

      // Columns come from the table definition, so every insert into a table lists the same
      // columns in the same order.
      for (final TargetColumn column : (List<TargetColumn>) targetItem.getTable ().getColumns ())
      {
         columnNames.add (column.getName ());

         final ColumnValue value = (ColumnValue) nodeValues.get (column);
         if (value != null)
         {
            values.add (value.toSqlValue ());
         }
         else
         {
            // A missing value becomes a typed SQL null rather than being left out.
            values.add (new SqlValue (column.getValueType (), null));
         }
      }

      final String targetTable = targetItem.getTable ().getName ();
      final SqlStatement insertStatement = builder //
            .insertProcedure (targetTable, columnNames) //
            .withValues (values);

      // Inserts carry no undo statement.
      return new PendingStatement (StatementType.INSERT_INTO, insertStatement, null, targetItem.getTable (),
            Collections.emptyMap ());
   }

   public List buildInserts (final ItemType item)
   {
      final Set visited = new HashSet<> ();
      final List pending = new ArrayList<> ();
      final List statements = new ArrayList<> ();

      for (final SymbolDisplayPart table : (List<SymbolDisplayPart>) schema.getTables ())
      {
         final TargetItem targetItem = (TargetItem) item.getTargetItems ().get (table);

         // Tables the item produced nothing for are skipped.
         if (targetItem == null)
         {
            continue;
         }

         for (final RowNode node : (List<RowNode>) targetItem.getNodes ())
         {
            // Nodes reached through references are added here even if their own table comes later
            // in the schema.
            visitTable (item, node, pending, visited);
         }
      }

      /*
       * write inserts for all nodes that carry values.
       */
      for (final RowNode node : (List<RowNode>) pending)
      {
         // Empty rows still took part in the ordering but produce no insert.
         if (node.getValues ().isEmpty () == true)
         {
            continue;
         }

         final SymbolDisplayPart table = node.getTargetItem ().getTable ();
         statements.add (buildInsert ((TargetItem) item.getTargetItems ().get (table), node));
      }

      return statements;
   }

}
