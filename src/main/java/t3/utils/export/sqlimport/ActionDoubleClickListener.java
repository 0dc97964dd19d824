/*
 * Routes double-clicks on the attached widget to the host's performAction, leaving press and
 * release events to MouseAdapter's empty defaults.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ActionDoubleClickListener extends MouseAdapter {
   final ScriptHost host;

   ActionDoubleClickListener( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void mouseDoubleClick( MouseEvent mouseEvent ) {
      this.host.performAction();
   }
}
