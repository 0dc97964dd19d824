/*
 * Calls the host's performAction whenever the attached widget reports a selection, such as a
 * button press; default selection keeps SelectionAdapter's empty handler.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
   final ScriptHost host;

   ActionSelectionListener( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void widgetSelected( SelectionEvent selectionEvent ) {
      this.host.performAction();
   }
}
