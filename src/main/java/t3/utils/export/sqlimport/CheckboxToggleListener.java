/*
 * Copies the checkbox state into the host's import options, then rebuilds the field mappings and
 * notifies state listeners, in that order.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxToggleListener extends SelectionAdapter {
   final Button button;
   final ScriptHost host;

   CheckboxToggleListener( ScriptHost host, Button button ) {
      this.host = host;
      this.button = button;
   }

   @Override
   public void widgetSelected( SelectionEvent selectionEvent ) {
      // The option follows the button's current selection, so each toggle writes true or false,
      // never a flip of the stored value.
      this.host.settings.getOptions().setOptionEnabled( this.button.getSelection() );
      this.host.updateFieldMappings();
      this.host.fireStateChanged();
   }
}
