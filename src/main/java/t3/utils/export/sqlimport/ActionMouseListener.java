/*
 * Calls the host's performAction on a double-click of the attached widget; other mouse events keep
 * MouseAdapter's empty defaults.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ActionMouseListener extends MouseAdapter {
   final ScriptHost host;

   ActionMouseListener( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void mouseDoubleClick( MouseEvent mouseEvent ) {
      this.host.performAction();
   }
}
