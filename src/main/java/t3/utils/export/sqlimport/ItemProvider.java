/*
 * Source of the rows shown in the fields table viewer.
 */
package t3.utils.export.sqlimport;

import java.util.List;

interface ItemProvider {
   List<? extends ListItem> getItems();
}
