/*
 * Schema node for an array: element fields are kept by name through the inherited map, and a
 * separate set of element types grows from each added field and from sets passed to addElements.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.utils.document.FieldType;

public class ArrayType extends CompositeType {
  private Set elements;

  public ArrayType() {
    this(Collections.emptySet());
  }

  public ArrayType(Set elements) {
    super(FieldType.ARRAY);
    this.elements = new HashSet(elements);

  }

  @Override
  public void addField(SchemaField field) {
    super.addField(field);
    SchemaType schemaType = field.getType();
    // SchemaType equality uses only the FieldType, so two element fields of the same kind leave
    // one entry in this set.
    elements.add(schemaType);
  }

  public Set getElements() {
    return elements;
  }

  public void addElements(Set elements) {
    this.elements.addAll(elements);
  }

  public static ArrayType create() {
    return new ArrayType();
  }

  @Override
  public String toString() {
    return "Array";
  }
}
