/*
 * Static factories for expression trees. names and columnNames wrap each string in a ColumnName
 * inside a ColumnList, while columnsOf and valuesOf wrap the given expressions in a ColumnList or
 * a ValueList. The varargs forms use List.of, so a null argument throws NullPointerException.
 */
package t3.veltavio.query;

import java.util.List;
import java.util.stream.Collectors;

public class Exprs {
  
  public static Expression names(String ...names) {
    return columnNames(List.of(names));
  }

  public static Expression columnNames(List<String> names) {
    return columnList(names.stream().map(name-> new ColumnName(name)).collect(Collectors.toList()));
  }
  
  public static Expression columnList(List<Expression> cols) {
    return new ColumnList(cols);
  }
  
  public static Expression columnsOf(Expression ...cols) {
    return columnList(List.of(cols));
  }
  
  public static Expression valueList(List<Expression> cols) {
    return new ValueList(cols);
  }
  
  public static Expression valuesOf(Expression ...cols) {
    return valueList(List.of(cols));
  }
}
