/*
 * Composite schema for an embedded object, always tagged FieldType.OBJECT and printed as "Object";
 * create() gives an empty instance.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;

public class ObjectType extends CompositeType {

  public ObjectType() {
    this(Collections.emptyList());
  }

  public ObjectType(List<SchemaField> fields) {
    super(FieldType.OBJECT, fields);
  }

  public static ObjectType create() {
    return new ObjectType();
  }

  @Override
  public String toString() {
    return "Object";
  }
}
