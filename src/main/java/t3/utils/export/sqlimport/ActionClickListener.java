/*
 * Forwards a double-click on the attached widget to the host's performAction; single clicks do
 * nothing, since only mouseDoubleClick is overridden.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ActionClickListener extends MouseAdapter {
   final ScriptHost host;

   ActionClickListener( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public void mouseDoubleClick( MouseEvent e ) {
      this.host.performAction();
   }
}
