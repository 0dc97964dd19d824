/*
 * Opens the data masking view when its button is pressed, but only once a source connection exists
 * and a non-blank source table is set; otherwise an error dialog asks the user to select a table.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.ErrorDialogs;

class MaskingStartListener extends SelectionAdapter {
   final ScriptHost host;

   MaskingStartListener( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void widgetSelected( SelectionEvent selectionEvent ) {
      if (this.host.sourceConnection != null && !StringUtils.isBlank(this.host.settings.getSourceTable())) {
         this.host.openDataMasking();
      } else {
         ErrorDialogs.showError(this.host.getShell(), "SQL Import - Data Masking", "Please select a source table first");
      }

   }
}
