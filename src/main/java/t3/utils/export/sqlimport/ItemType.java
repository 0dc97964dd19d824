/*
 * Mutable, editable row of the fields table for one source column. Label, primary-key flag and
 * reference are fixed at construction, while checked state, target name and type change through
 * merge and user edits.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.model.ColumnReference;
import app.utils.document.FieldType;

class ItemType implements ListItem {
   /**
    * Whether the column is included; merge clears it for columns without a stored spec.
    */
   private boolean checked;
   private final boolean primaryKey;
   private final String label;
   private final ColumnReference reference;
   /**
    * Target field name; it starts as the column name and may be replaced by a stored spec or a
    * table edit.
    */
   private String name;
   /**
    * Starts as the type derived from the schema column and may be overridden by a stored spec or
    * the type combo.
    */
   private FieldType type;

   public ItemType( boolean checked, boolean primaryKey, String label, ColumnReference reference, String name, FieldType type ) {
      this.checked = checked;
      this.primaryKey = primaryKey;
      this.label = label;
      this.reference = reference;
      this.name = name;
      this.type = type;
   }

   @Override
   public boolean isEditable() {
      return true;
   }

   @Override
   public boolean isChecked() {
      return this.checked;
   }

   public void setChecked( boolean checked ) {
      this.checked = checked;
   }

   @Override
   public boolean isPrimaryKey() {
      return this.primaryKey;
   }

   @Override
   public String getLabel() {
      return this.label;
   }

   @Override
   public ColumnReference getReference() {
      return this.reference;
   }

   @Override
   public String getName() {
      return this.name;
   }

   public void setName( String name ) {
      this.name = name;
   }

   @Override
   public FieldType getType() {
      return this.type;
   }

   public void setType( FieldType type ) {
      this.type = type;
   }
}
