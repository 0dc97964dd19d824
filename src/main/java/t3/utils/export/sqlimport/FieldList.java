/*
 * Builds the editable rows of the fields table from a table schema. fromSpec creates one checked
 * ItemType per schema column, flagging primary keys and mapping each column to a supported field
 * type; merge then overlays stored column specs matched by label and unchecks columns without one.
 * getItems hands out a new list, but the rows in it are the same mutable objects.
 */
package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import t3.veltavio.FieldTypeMapper;
import t3.veltavio.options.ColumnSpec;
import t3.veltavio.model.TableSchema;
import t3.utils.ListUtils;

class FieldList implements ItemProvider {
   private final List<ItemType> fields;

   private FieldList( List<ItemType> fields ) {
      this.fields = fields;
   }

   @Override
   public List<? extends ListItem> getItems() {
      return new ArrayList(this.fields);
   }

   static FieldList merge( TableSchema spec, List<ColumnSpec> columns ) {
      FieldList result = fromSpec(spec);
      // Stored specs are keyed by label, which fromSpec sets to the column name, so a spec whose
      // target name was changed still matches its column.
      Map colMap = ListUtils.indexBy(columns, (Function<ColumnSpec, String>) ColumnSpec::getLabel);

      // Fields without a stored column mapping are unchecked
      for (ItemType item : result.fields) {
         ColumnSpec column = (ColumnSpec) colMap.get(item.getLabel());
         if (column == null) {
            item.setChecked(false);
         } else {
            // A matched column takes the stored type and target name, replacing the values
            // fromSpec derived from the schema.
            item.setType(column.getType());
            item.setName(column.getName());
         }
      }

      return result;
   }

   static FieldList fromSpec( TableSchema spec ) {
      // Primary key names go into a set so each column check is a lookup rather than a list scan.
      Set<String> primarySet = new HashSet(spec.getPrimaryKeyColumns());
      List<ItemType> list = (List) spec.getColumns().stream().map(( d ) -> {
         return new ItemType(true, primarySet.contains(d.getName()), d.getName(), d.getReference(), d.getName(), FieldTypeMapper.toFieldType(d, FieldTypeMapper.SUPPORTED_TYPES));
      }).collect(Collectors.toList());
      return new FieldList(list);
   }
}
