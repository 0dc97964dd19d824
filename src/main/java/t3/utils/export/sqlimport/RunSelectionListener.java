/*
 * Starts the import through the host's runImport whenever the attached widget reports a selection,
 * such as a button press.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
   final ScriptHost host;

   RunSelectionListener( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void widgetSelected( SelectionEvent selectionEvent ) {
      this.host.runImport();
   }
}
