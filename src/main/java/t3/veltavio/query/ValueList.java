/*
 * Expression grouping value expressions, holding the given list as is.
 */
package t3.veltavio.query;

import java.util.List;

public class ValueList implements Expression {
  public final List values;

  public ValueList(List values) {
    this.values = values;
  }
}
