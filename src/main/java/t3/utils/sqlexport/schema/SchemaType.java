/*
 * Root of the schema type hierarchy: each type wraps one FieldType, and equality and hashing use
 * only that kind, so two ObjectTypes with different fields compare equal.
 */
package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

public abstract class SchemaType {
  private final FieldType fieldType;

  public SchemaType(FieldType fieldType) {
    this.fieldType = fieldType;
  }

  public FieldType getFieldType() {
    return fieldType;
  }

  @Override
  public String toString() {
    return fieldType.toEnumString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SchemaType)) return false;
    SchemaType that = (SchemaType) o;
    return fieldType == that.fieldType;
  }

  @Override
  public int hashCode() {
    return fieldType.hashCode();
  }

}
