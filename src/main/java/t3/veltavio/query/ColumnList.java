/*
 * Expression grouping several column expressions, holding the given list without copying it.
 */
package t3.veltavio.query;

import java.util.List;

public class ColumnList implements Expression {
  public final List items;
  
  public ColumnList(List cols) {
    this.items = cols;
  }
}
