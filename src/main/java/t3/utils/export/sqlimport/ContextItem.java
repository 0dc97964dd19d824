/*
 * Presents one stored column spec as a fixed row in the fields table: checked, not editable, not a
 * primary key and without a reference, while label, name and type are read from the spec on each
 * call.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.options.ColumnSpec;
import t3.veltavio.model.ColumnReference;
import app.utils.document.FieldType;

class ContextItem implements ListItem {
   final ColumnSpec column;
   final ColumnSource source;

   ContextItem( ColumnSource source, ColumnSpec column ) {
      this.source = source;
      this.column = column;
   }

   @Override
   public boolean isEditable() {
      return false;
   }

   @Override
   public boolean isChecked() {
      return true;
   }

   @Override
   public boolean isPrimaryKey() {
      return false;
   }

   @Override
   public String getLabel() {
      return this.column.getLabel();
   }

   @Override
   public ColumnReference getReference() {
      // No reference exists for these rows; ReferenceLabelProvider shows null as an empty cell.
      return null;
   }

   @Override
   public String getName() {
      return this.column.getName();
   }

   @Override
   public FieldType getType() {
      return this.column.getType();
   }
}
