/*
 * Lets users rename target fields in the name column. Only editable rows open the editor, and a
 * new value is written only into ItemType rows, after which the field mappings are rebuilt and
 * state listeners notified.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.viewer.TextEditingSupport;

class NameEditingSupport extends TextEditingSupport {
   final ScriptHost host;

   NameEditingSupport( ScriptHost host, TableViewer viewer ) {
      super(viewer);
      this.host = host;
   }

   protected Object getValue( Object element ) {
      return ((ListItem) element).getName();
   }

   protected void setValue( Object element, Object value ) {
      // A non-ItemType row makes the edit a silent no-op, with no mapping update or state event.
      if (element instanceof ItemType) {
         ((ItemType) element).setName((String) value);
         this.host.updateFieldMappings();
         this.host.fireStateChanged();
      }
   }

   @Override
   protected boolean canEdit( Object element ) {
      return ((ListItem) element).isEditable();
   }
}
