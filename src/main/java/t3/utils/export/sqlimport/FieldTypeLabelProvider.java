/*
 * Shows each row's field type in the type column, labelling UNDEFINED as "Autodetect" and any
 * other type by its description.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.FieldType;

public class FieldTypeLabelProvider extends ColumnLabelProvider {
   @Override
   public String getText( Object o ) {
      FieldType type = ((ListItem) o).getType();
      return type == FieldType.UNDEFINED ? "Autodetect" : type.getDescription();
   }
}
