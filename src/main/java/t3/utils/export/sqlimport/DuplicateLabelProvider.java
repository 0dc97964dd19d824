/*
 * Renders the name column of the fields table, painting a name red and using the host's error
 * message as its tooltip when fieldErrors holds an entry for that name.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorUtil;

class DuplicateLabelProvider extends ColumnLabelProvider {
   private final Color duplicateColor = ColorUtil.getColor(250, 10, 10);
   final ScriptHost host;

   DuplicateLabelProvider( ScriptHost host ) {
      this.host = host;
   }

   @Override
   public Color getForeground( Object element ) {
      // Lookup is by the row's current name, so a renamed row loses or gains its highlight
      // according to the new name.
      return this.host.fieldErrors.containsKey(((ListItem) element).getName()) ? this.duplicateColor : super.getForeground(element);
   }

   @Override
   public String getToolTipText( Object element ) {
      // A missing entry gives null and falls back to the default tooltip.
      String message = (String) this.host.fieldErrors.get(((ListItem) element).getName());
      return message != null ? message : super.getToolTipText(element);
   }

   @Override
   public String getText( Object element ) {
      return ((ListItem) element).getName();
   }
}
