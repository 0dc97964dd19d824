/*
 * A field description that additionally exposes a label string.
 */
package t3.veltavio.options;

public interface ColumnSpec extends FieldSpec {
  String getLabel();
}
