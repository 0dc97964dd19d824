/*
 * Receives the progress of a preview transfer and updates the host's preview panel and fields
 * table. onStart clears old field errors, seeds masking settings from the sample when none exist,
 * then posts the formatted documents to the panel. onError strips one wrapper, ignores cancelled
 * or interrupted runs, and routes invalid field names to fieldErrors and other failures to the
 * panel. Each panel update is posted with asyncExec and first checks that the panel is not
 * disposed.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPanel;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.datamasking.MaskingLimitGuard;
import t3.utils.ListUtils;
import t3.utils.SchemaAnalyzer;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import app.utils.document.InvalidFieldNamesException;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.transfer.IdFormatter;
import t3.utils.transfer.TransferCallback;
import t3.utils.transfer.TransferProgress;
import t3.utils.transfer.task.source.DocumentSource;
import t3.utils.swt.DisplayUtils;

class PreviewCallback implements TransferCallback {
   final DocumentSource source;
   final ScriptHost host;

   PreviewCallback( ScriptHost host, DocumentSource source ) {
      this.host = host;
      this.source = source;
   }

   @Override
   public void onStart( TransferProgress progress ) {
      // Cleared before the run so names flagged by an earlier preview stop showing red.
      this.host.fieldErrors.clear();
      List nodeList = this.source.getDocuments();
      MaskingUnit unit = this.host.settings.getMaskingConfig().getMaskingUnit();
      // Masking settings are inferred only once and only from a non-empty sample; an empty preview
      // leaves the unit without settings.
      if (unit.getSettings() == null && !nodeList.isEmpty()) {
         SchemaField settings = SchemaAnalyzer.analyze("", nodeList, true, true, true);
         MaskingMapping mapping = new MaskingMapping(null, settings);
         MaskingPanel.addMappings(mapping);
         unit.setSettings(new MaskingSettings(mapping));
      }

      DisplayUtils.asyncExec(this.host, () -> {
         if (!DisplayUtils.isDisposed(this.host.previewPanel)) {
            this.host.previewPanel.setLoading(false);
            // Each document gets an id field before it is formatted for display.
            nodeList.forEach(n -> MaskingLimitGuard.ensureIdField((DocumentNode2) n));
            this.host.previewPanel.showDocuments((List) nodeList.stream().map(( node ) -> {
               return (new IdFormatter()).format(node);
            }).collect(Collectors.toList()));
         }

         // Outside the disposal check, so the fields table repaints with the current fieldErrors
         // even when the preview panel is gone.
         this.host.fieldsViewer.refresh();
      });
   }

   @Override
   public void onFinish( TransferProgress progress ) {
      DisplayUtils.asyncExec(this.host, () -> {
         if (!DisplayUtils.isDisposed(this.host.previewPanel)) {
            this.host.previewPanel.setLoading(false);
         }
      });

      // fieldErrors is emptied at once on the calling thread, while the loading flag is cleared
      // later by the posted task.
      this.host.fieldErrors.clear();
   }

   @Override
   public void onError( TransferProgress progress, Throwable t ) {
      // Only one wrapper layer is removed before the causes are searched.
      if (t instanceof CompletionException || t instanceof ExecutionException) {
         t = t.getCause();
      }

      // Cancelled or interrupted previews are ignored
      if (ListUtils.findCause(t, CancellationException.class) == null && ListUtils.findCause(t, InterruptedException.class) == null) {
         // Invalid field names produce no panel message; their per-name errors go to fieldErrors,
         // which DuplicateLabelProvider shows as red names with tooltips.
         if (ListUtils.findCause(t, InvalidFieldNamesException.class) != null) {
            InvalidFieldNamesException fp = (InvalidFieldNamesException) ListUtils.findCause(t, InvalidFieldNamesException.class);
            this.host.fieldErrors.putAll(fp.getErrors());
         } else {
            // Copied to a final local because t is reassigned above and so cannot be captured by
            // the lambda.
            Throwable t1 = t;
            Logger.debug(t1, "create JSON preview");
            DisplayUtils.asyncExec(this.host, () -> {
               if (!DisplayUtils.isDisposed(this.host.previewPanel)) {
                  this.host.previewPanel.setErrorMessage(t1.getMessage());
               }

            });
         }

         // Runs for both error kinds so loading stops and the table repaints with any new field
         // errors.
         DisplayUtils.asyncExec(this.host, () -> {
            if (!DisplayUtils.isDisposed(this.host.previewPanel)) {
               this.host.previewPanel.setLoading(false);
            }

            this.host.fieldsViewer.refresh();
         });
      }
   }
}
