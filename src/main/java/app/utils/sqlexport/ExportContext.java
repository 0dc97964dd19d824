/*
 * Holds a record session and two suppliers; nothing is computed, and each getter returns the
 * reference given to the constructor.
 */
package app.utils.sqlexport;

import java.util.function.Supplier;

import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Holds the record session and the suppliers used by an export.
 */
public class ExportContext
{
   private final SqlRecordSession	session;

   private final Supplier					rowSupplier;

   /**
    * Filled from the constructor's third argument and stored as given, with no null check.
    */
   private final Supplier						totalSupplier;

   public ExportContext (final SqlRecordSession session, final Supplier sqlRowSupplier,
         final Supplier MonitoredMatchlistRowSupplier)
   {
      this.session = session;
      rowSupplier = sqlRowSupplier;
      totalSupplier = MonitoredMatchlistRowSupplier;
   }

   public SqlRecordSession getSession ()
   {
      return session;
   }

   public Supplier getRowSupplier ()
   {
      return rowSupplier;
   }

   public Supplier getTotalSupplier ()
   {
      return totalSupplier;
   }

}
