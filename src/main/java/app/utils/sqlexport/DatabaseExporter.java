/*
 * Exports mapped records to a SQL database in size-limited batches that run on a single background
 * thread. run must be called first. It attaches the connection with autocommit off, merges the
 * existing database structure into the mapping's schema and creates the statement builder; when
 * tables are to be recreated, it also queues drop, create and alter statements. Each exportRecord
 * call maps one record and queues its inserts. Queued SQL goes to the worker once its text reaches
 * the character limit or a schema step ends, and only one batch runs at a time. close flushes and
 * commits the rest, then restores autocommit and releases the connection and session.
 */
package app.utils.sqlexport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import t3.veltavio.DatabaseException;
import t3.veltavio.SqlStatement;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;
import t3.utils.NamedThread;
import t3.utils.connman.ConnectionException;
import app.utils.document.DocumentNode2;
import t3.utils.transfer.source.ExportException;
import t3.utils.importexport.pipeline.target.ProgressListener;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.sqlexport.mongomappings.SqlExportMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.target.DatabaseStructure;
import t3.utils.sqlexport.target.ItemType;
import t3.utils.sqlexport.target.TargetSchema;

/**
 * An {@link ExportJob} that writes to the database.
 */
public class DatabaseExporter implements ExportJob
{
   /**
    * Source of the connection: attach is called in run and detach in close.
    */
   private final SqlConnector						   connector;

   private final String						   schemaName;

   private final SqlExportMapping							   mapping;

   /**
    * Set by openConnection in run; close checks it for null because run may have failed before it
    * was set.
    */
   private DatabaseConnection sqlConnection;

   /**
    * Created in the constructor, so getSession works before run; closed at the end of close.
    */
   private final SqlRecordSession			   session;

   /**
    * Stays null until run reaches createStatementBuilder, and exportRecord uses it, so run has to
    * come first.
    */
   private SqlStatementBuilder				   statementBuilder;

   /**
    * Receives undo statements only. At each flush and in close, the previous batch's undo list is
    * inserted at the front, so later batches end up before earlier ones.
    */
   private final List					   executedStatements;

   /**
    * Statements queued for the next batch; replaced in resetBuffers and cleared after every flush
    * attempt.
    */
   private List			   pendingSql;

   private List			   pendingUndoSql;

   /**
    * Undo statements of the most recently submitted batch, newest first, held until the next flush
    * or close moves them into executedStatements.
    */
   private List			   undoSql;

   /**
    * Running character count of the queued SQL texts, compared with MAX_BATCH_CHARS.
    */
   private int								   pendingLength;

   private long							   rowsExported;

   /**
    * This counter and the next two grow only in awaitBatch, so getProgress lags behind the batch
    * still running.
    */
   private long							   executionMillis;

   private long							   statementCount;

   private long							   rowsAffected;

   private final boolean					   recreateTables;

   public DatabaseExporter (final SqlConnector connector, final String schemaName,
         final SqlExportMapping mapping, final File mapFile, final boolean recreateTables,
         final Map cache)
   {
      this.connector = connector;
      this.schemaName = schemaName;
      this.mapping = mapping;
      executedStatements = new LinkedList<>();
      statementBuilder = null;

      rowsExported = 0;
      executionMillis = 0;
      statementCount = 0;
      rowsAffected = 0;

      this.recreateTables = recreateTables;

      session = new SqlRecordSession("Export to Database", mapFile, cache);
   }

   @Override
   public SqlExportMapping getMapping ()
   {
      return mapping;
   }

   @Override
   public ExportProgress getProgress ()
   {
      return new ExportProgress (rowsExported, executionMillis, statementCount, rowsAffected);
   }

   @Override
   public SqlRecordSession getSession ()
   {
      return session;
   }

   @Override
   public List getExecutedStatements ()
   {
      return executedStatements;
   }

   @Override
   public void run ()
   {
      // The connection must be attached before autocommit is switched off; from then on, commits
      // are issued only inside the submitted batch tasks.
      openConnection ();
      sqlConnection.setAutoCommit (false);

      // The buffers must exist before the first addStatements call below.
      resetBuffers ();

      // Existing tables are read into the schema before the builder is created, so the builder
      // works from the merged schema.
      prepareDatabase ();
      createStatementBuilder ();

      mapping.initialize (session);

      // With recreation on and a drop mode other than NO_DROP, drops, creates and alters are
      // queued in that order, and each group ends with its own flush because deepClean is true.
      if (recreateTables == true)
      {
         final DropMode dropMode = mapping.getDropMode ();

         if (dropMode.equals (DropMode.NO_DROP) == false)
         {
            addStatements (
                  statementBuilder.buildDropStatements (dropMode.equals (DropMode.DROP_CASCADE)), true);
         }

         addStatements (statementBuilder.buildCreateStatements (), true);
         addStatements (statementBuilder.buildAlterStatements (), true);
      }
      else
      {
         /*
          * the statements are built, but not executed.
          */

         statementBuilder.buildCreateStatements ();
         // The statements are built for their side effects only: the create step registers every
         // table with the dialect builder, and the alter step calls resolveDependencies on the
         // schema.
         statementBuilder.buildAlterStatements ();
      }
   }

   private void openConnection ()
   {
      try
      {
         sqlConnection = connector.attach ();
         sqlConnection.setSchema (schemaName);
      }
      catch (final InterruptedException | ConnectionException ex)
      {
         // Connection and interrupt failures leave run as an ExportException.
         throw new ExportException (ex);
      }
   }

   private void resetBuffers ()
   {
      pendingSql = new ArrayList<> ();
      pendingUndoSql = new ArrayList<> ();
      pendingLength = 0;
      undoSql = new ArrayList<> ();
   }

   private void prepareDatabase ()
   {
      /*
       * read the structure already present in the database into the target
       * schema.
       */
      final DatabaseStructure root = SchemaReader.read (sqlConnection.getConnector ().getDialect (),
            sqlConnection.getMetaData ());
      mapping.getSchema ().getDatabase ().applyExisting (root);

      // Validation runs after the existing structure has been applied, so it sees both.
      mapping.validateSchema ();
   }

   private void createStatementBuilder ()
   {
      final TargetSchema root = mapping.getSchema ();
      statementBuilder = new SqlStatementBuilder (root);
   }

   @Override
   public void exportRecord (final DocumentNode2 record, final ProgressListener listener)
   {
      // One document becomes row nodes for several tables; buildInserts then orders them so
      // referenced rows precede the rows that point at them.
      final ItemType item = mapping.mapRecord (session, record);

      // With deepClean false, inserts pile up across records until the size limit triggers a
      // flush.
      addStatements (statementBuilder.buildInserts (item), false);

      rowsExported++;
   }

   @Override
   public void close ()
   {
      try
      {
         // deepClean true makes the worker commit after this last batch, whatever the ten-batch
         // count is.
         flushBatch (true);
         // Waits for the final batch so its counters and any error are collected before the
         // connection is released.
         awaitBatch ();
         executedStatements.addAll (0, undoSql);
      }
      finally
      {
         // Shutdown runs even after a failed flush, so the worker thread does not linger.
         batchExecutor.shutdown ();
         if (sqlConnection != null)
         {
            try
            {
               sqlConnection.setAutoCommit (true);
            }
            catch (final DatabaseException ex)
            {
               Logger.error (ex, "Could not reset autocommit.");
            }
         }

         if ((connector != null))
         {
            try
            {
               connector.detach ();
            }
            catch (final Exception ex)
            {
               Logger.error (ex, "Could not detach SQL connection.");
            }
         }

         if (session != null)
         {
            session.close ();
         }
      }
   }

   /**
    * Flush threshold in characters of SQL text. For example, with 98000 characters pending, a
    * 400-character statement lifts the total to 98400, so it joins the batch and the batch is
    * submitted at once.
    */
   private static final int MAX_BATCH_CHARS = 98304;

   /**
    * Changed only inside submitted tasks, which all run on the one executor thread.
    */
   private int					batchCount = 0;

   /**
    * The last submitted batch; null until the first flush.
    */
   private Future			  batchFuture;

   /**
    * A single thread means batches run strictly one after another on the same connection.
    */
   private final ExecutorService			 batchExecutor = Executors.newSingleThreadExecutor (
		   runnable -> new NamedThread (runnable, "SQL Export Batch Executor Thread"));

   private void flushBatch (final boolean deepClean)
   {
      // With nothing queued there is no batch, no commit (even for deepClean) and no change to
      // undoSql.
      if (pendingSql.isEmpty () == true)
      {
         return;
      }

      try
      {
         // Waiting first keeps at most one batch in flight, and it surfaces an earlier batch's
         // error here, one flush after it happened.
         awaitBatch ();

         // The previous batch's undo statements move only once that batch has finished without an
         // error, since awaitBatch throws first.
         executedStatements.addAll (0, undoSql);

         // Copied because pendingSql is cleared in the finally block while the worker may still be
         // reading the batch.
         final List statements = new ArrayList<> (pendingSql);

         batchFuture = batchExecutor.submit (() ->
         {
            final BatchResult result = new BatchResult (this);

            result.size = statements.size ();

            final long start = System.currentTimeMillis ();

            try
            {
               result.rowsAffected = sqlConnection.executeBatch (statements);
            }
            catch (final DatabaseException ex)
            {
               // The error is stored rather than thrown, so timing and counts still reach
               // awaitBatch, which rethrows it.
               result.error = ex;
            }

            // commit after every tenth batch and on the final flush
            batchCount++;
            // With deepClean false, batches one to nine commit nothing; the tenth commits and
            // resets the count to 0.
            if (deepClean == true || batchCount >= 10)
            {
               sqlConnection.commit ();
               batchCount = 0;
            }

            result.elapsedMillis = System.currentTimeMillis () - start;

            return result;
         });

         // pendingUndoSql is built in submission order in addStatements. Reversing it puts this
         // batch's undo statements newest-first.
         Collections.reverse (pendingUndoSql);
         // Copied before the finally block clears pendingUndoSql.
         undoSql = new ArrayList<> (pendingUndoSql);
      }
      catch (final DatabaseException ex)
      {
         // Newlines are flattened so the message stays on one line of the session log.
         session.getLog ().error ("SQL Exception: " + ex.getMessage ().replace ("\n", " "));
         throw ex;
      }
      finally
      {
         // Runs on success and failure alike, so a failed flush drops its queued statements
         // instead of keeping them.
         pendingSql.clear ();
         pendingUndoSql.clear ();
         pendingLength = 0;
      }
   }

   private void awaitBatch () throws DatabaseException
   {
      if (batchFuture == null)
      {
         return;
      }

      try
      {
         // Blocks until the worker has finished the batch.
         final BatchResult result = (BatchResult) batchFuture.get ();

         executionMillis += result.elapsedMillis;
         statementCount += result.size;
         rowsAffected += result.rowsAffected;

         // Counters are updated before the stored error is rethrown, so a failed batch still
         // counts its statements.
         if (result.error != null)
         {
            throw result.error;
         }
      }
      catch (final ExecutionException ex)
      {
         // Any other failure inside the task, such as one from commit, arrives wrapped here.
         throw new DatabaseException ("Exception during batch execution.", ex);
      }
      catch (final InterruptedException ex)
      {
         // Restores the interrupt flag before converting the interrupt to a DatabaseException.
         Thread.currentThread ().interrupt ();
         throw new DatabaseException ("Interrupt during batch execution.", ex);
      }
   }

   private void addStatements (final List statements, final boolean deepClean)
   {
      // Size is checked after each statement, so a flush can fall in the middle of a group;
      // deepClean only adds a final flush for the remainder, and that flush does not commit.
      for (final PendingStatement statement : (List<PendingStatement>) statements)
      {
         final SqlStatement sql = statement.getStatement ();
         final SqlStatement undoSql = statement.getUndoStatement ();
         pendingSql.add (sql);

         // Statements built without an undo counterpart, such as inserts and drops, add nothing
         // here.
         if (undoSql != null)
         {
            // Undo statements are kept in submission order.
            pendingUndoSql.add (undoSql);
         }

         final String sqlString = sql.toSqlString ();

         pendingLength += sqlString.length ();

         if (pendingLength >= MAX_BATCH_CHARS)
         {
            flushBatch (false);
         }
      }

      if (deepClean == true)
      {
         flushBatch (false);
      }
   }

}
