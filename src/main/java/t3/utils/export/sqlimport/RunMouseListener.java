/*
 * Calls the host's runImport on a double-click; other mouse events keep MouseAdapter's empty
 * defaults.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunMouseListener extends MouseAdapter {
   final ScriptHost host;

   RunMouseListener( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void mouseDoubleClick( MouseEvent mouseEvent ) {
      this.host.runImport();
   }
}
