/*
 * Wraps a list of stored column specs as an item provider for the fields table, turning each spec
 * into a read-only ContextItem.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.stream.Collectors;

import t3.veltavio.options.ColumnSpec;

class ColumnSource implements ItemProvider {
   private final List<ColumnSpec> columns;

   public ColumnSource( List<ColumnSpec> columns ) {
      this.columns = columns;
   }

   @Override
   public List<ContextItem> getItems() {
      // A fresh list is built on every call, so changes to the returned list leave the backing
      // columns untouched.
      return (List) this.columns.stream().map(( d ) -> {
         return new ContextItem(this, d);
      }).collect(Collectors.toList());
   }

   static ColumnSource of( List<ColumnSpec> columns ) {
      return new ColumnSource(columns);
   }
}
