/*
 * Starts the import on a double-click of the attached widget by calling the host's runImport;
 * single clicks are ignored.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunDoubleClickListener extends MouseAdapter {
   final ScriptHost host;

   RunDoubleClickListener( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void mouseDoubleClick( MouseEvent mouseEvent ) {
      this.host.runImport();
   }
}
