/*
 * Minimal description of a field: its document FieldType and its name.
 */
package t3.veltavio.options;

import app.utils.document.FieldType;

public interface FieldSpec {

  FieldType getType();

  String getName();

}
