/*
 * Expression carrying raw literal text; null is rejected at construction.
 */
package t3.veltavio.query;

import org.apache.commons.lang3.Validate;

public class LiteralExpr implements Expression {
  public final String name;

  public LiteralExpr(String name) {
    Validate.notNull(name);
    this.name = name;
  }
}
