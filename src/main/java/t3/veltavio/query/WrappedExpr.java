/*
 * Expression that wraps exactly one inner expression, which may be null.
 */
package t3.veltavio.query;

public class WrappedExpr implements Expression {
  public final Expression inner;
  public WrappedExpr(Expression e) {
    this.inner = e;
  }
  
}
