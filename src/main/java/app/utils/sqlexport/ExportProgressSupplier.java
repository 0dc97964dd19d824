package app.utils.sqlexport;

import java.time.Duration;
import java.util.function.Supplier;

import t3.utils.docsource.DatabaseDocumentSource;
import t3.utils.time.Stopwatch;

/**
 * Supplies the progress of a running export job.
 * 
 */
public class ExportProgressSupplier implements Supplier
{
   private final DatabaseDocumentSource task;

   /**
    * The export job that's running in the task.
    */
   private final ExportJob					   exportJob;

   private final Stopwatch						   clock;

   /**
    * Total number of rows to export, -1 until it has been determined.
    */
   private long						   totalWork;

   public ExportProgressSupplier (final DatabaseDocumentSource task, final ExportJob exportJob,
         final Stopwatch clock)
   {
      this.task = task;
      this.exportJob = exportJob;
      this.clock = clock;

      totalWork = -1;
   }

   public ProgressSnapshot getProgress ()
   {
      return computeProgress ();
   }

   /**
    * Computes the elapsed time and the percentage of rows exported. The first
    * call with an open connection only determines the total and reports no
    * progress.
    */
   private ProgressSnapshot computeProgress ()
   {
      final Duration elapsed = clock.getElapsed ();

      final ExportProgress progress = exportJob.getProgress ();

      // The total is fetched again on each call while it is not positive and a connection exists.
      // A negative count is clamped to 0.
      if (totalWork <= 0 && task.connection != null)
      {
         totalWork = Math.max (0, task.count ());
         return new ProgressSnapshot (0, elapsed, 0, 0, progress);
      }
      
      final long rows = progress.getRowsExported ();

      // Example: 250 of 1000 rows gives 25. The product is computed as a long before the cast.
      final int progressPercentage = totalWork > 0 ? (int) ((rows * 100) / totalWork) : 0;

      return new ProgressSnapshot (progressPercentage, elapsed, totalWork, rows, progress);
   }

   @Override
   public Object get ()
   {
      return getProgress ();
   }
}
