/*
 * Expression naming a single column; a null name is rejected at construction.
 */
package t3.veltavio.query;

import org.apache.commons.lang3.Validate;

public class ColumnName implements Expression {
  public final String name;

  public ColumnName(String name) {
    Validate.notNull(name);
    this.name = name;
  }
}
