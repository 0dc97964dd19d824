/*
 * Marker interface for query expression nodes; it declares no methods.
 */
package t3.veltavio.query;

public interface Expression {

}
