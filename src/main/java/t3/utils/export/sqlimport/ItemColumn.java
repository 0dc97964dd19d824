/*
 * Views a table row as a ColumnSpec by delegating label, type and name to the item on each call,
 * so later edits to the row show through.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.options.ColumnSpec;
import app.utils.document.FieldType;

class ItemColumn implements ColumnSpec {
   final ListItem item;
   final ScriptHost host;

   ItemColumn( ScriptHost host, ListItem item ) {
      this.host = host;
      this.item = item;
   }

   @Override
   public String getLabel() {
      return this.item.getLabel();
   }

   @Override
   public FieldType getType() {
      return this.item.getType();
   }

   @Override
   public String getName() {
      return this.item.getName();
   }
}
