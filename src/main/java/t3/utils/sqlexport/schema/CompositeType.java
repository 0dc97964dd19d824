/*
 * Base for schema types that hold named child fields in an insertion-ordered map keyed by field
 * name; subclasses fix the FieldType and may extend addField.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.utils.document.FieldType;

public abstract class CompositeType extends SchemaType {
  private final LinkedHashMap<String, SchemaField> fields;

  public CompositeType(FieldType fieldType) {
    this(fieldType, Collections.emptyList());
  }

  public CompositeType(FieldType fieldType,
      List<SchemaField> fields) {
    super(fieldType);
    this.fields = toFieldMap(fields);
  }

  public List<SchemaField> getFields() {
    // The values are copied, so callers get a read-only snapshot in insertion order that later
    // additions do not change.
    return Collections.unmodifiableList(new LinkedList<>(this.fields.values()));
  }

  public SchemaField getField(String fieldName) {
    return fields.get(fieldName);
  }

  public boolean hasField(String fieldName) {
    return fields.containsKey(fieldName);
  }

  public boolean containsField(SchemaField field) {
    // SchemaField does not override equals, so this matches the same field object, scanning every
    // entry.
    return fields.containsValue(field);
  }

  public void addField(SchemaField field) {
    // A field whose name is already present replaces the old one but keeps its original position,
    // as LinkedHashMap does on reinsertion.
    fields.put(field.getName(), field);
  }

  private static LinkedHashMap<String, SchemaField> toFieldMap(List<SchemaField> fields) {
    LinkedHashMap<String, SchemaField> fieldMap = new LinkedHashMap<>();
    for (SchemaField field : fields) {
      fieldMap.put(field.getName(), field);
    }
    return fieldMap;
  }
}
