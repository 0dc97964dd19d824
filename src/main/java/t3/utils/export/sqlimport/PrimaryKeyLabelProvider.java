/*
 * Renders the column label, prefixing primary keys with "* " and giving them a PRIMARY KEY
 * tooltip; a key column named id shows as "* id".
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class PrimaryKeyLabelProvider extends ColumnLabelProvider {
   @Override
   public String getText( Object o ) {
      ListItem item = (ListItem) o;
      return item.isPrimaryKey() ? "* " + item.getLabel() : item.getLabel();
   }

   @Override
   public String getToolTipText( Object o ) {
      return ((ListItem) o).isPrimaryKey() ? "PRIMARY KEY" : super.getToolTipText(o);
   }
}
