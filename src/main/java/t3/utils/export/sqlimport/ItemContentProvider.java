/*
 * Feeds a structured viewer from an ItemProvider input, returning its items as an array; any other
 * input is logged as an error and yields an empty table.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.pmw.tinylog.Logger;

public class ItemContentProvider implements IStructuredContentProvider {
   @Override
   public Object[] getElements( Object input ) {
      if (input instanceof ItemProvider) {
         return ((ItemProvider) input).getItems().toArray();
      } else {
         Logger.error("Expected input of type " + ItemProvider.class.getCanonicalName());
         return new Object[0];
      }
   }
}
