/*
 * Shows a row's column reference through its toString, or an empty cell when the row has none, as
 * with every ContextItem.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.veltavio.model.ColumnReference;

public class ReferenceLabelProvider extends ColumnLabelProvider {
   @Override
   public String getText( Object o ) {
      ColumnReference ref = ((ListItem) o).getReference();
      return ref != null ? ref.toString() : "";
   }
}
