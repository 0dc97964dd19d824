/*
 * Row contract shared by the fields table's label, check-state and editing providers.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.model.ColumnReference;
import app.utils.document.FieldType;

public interface ListItem {
   boolean isEditable();

   boolean isChecked();

   boolean isPrimaryKey();

   String getLabel();

   ColumnReference getReference();

   String getName();

   FieldType getType();
}
