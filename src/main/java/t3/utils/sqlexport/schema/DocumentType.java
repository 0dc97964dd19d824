/*
 * Object schema for a top-level document that adds lookup of the field named by ID_FIELD; the copy
 * constructor takes another object type's fields in order.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.List;

public class DocumentType extends ObjectType {
  public static final String ID_FIELD = "_id";

  public DocumentType() {
    super(Collections.emptyList());
  }

  public DocumentType(List<SchemaField> fields) {
    super(fields);
  }

  public DocumentType(ObjectType objectType) {
    super(objectType.getFields());
  }

  public SchemaField getIdField() {
    // Gives null when there is no such field, since getField reads the map directly.
    return getField(ID_FIELD);
  }

}
