/*
 * Supplies check states to the fields viewer: a box is ticked from the item's checked flag and
 * grayed when the item can't be edited.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

class MapReduceEditor implements ICheckStateProvider {
   final ScriptHost host;

   MapReduceEditor( ScriptHost host ) {
      this.host = host;
   }

   public boolean isChecked( Object element ) {
      return ((ListItem) element).isChecked();
   }

   public boolean isGrayed( Object element ) {
      return !((ListItem) element).isEditable();
   }
}
