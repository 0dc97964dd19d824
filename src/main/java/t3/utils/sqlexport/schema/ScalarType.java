/*
 * Fixed set of shared leaf schema types, one per scalar FieldType plus the markers UNKNOWN, MIXED,
 * UNDEFINED and NULL. The constructor is private, so the only instances are these constants, and
 * SchemaField hands them out from typeFor. Equality comes from SchemaType, so any two with the
 * same FieldType compare equal.
 */
package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

public class ScalarType extends SchemaType {

  /**
   * UNKNOWN is what SchemaField reports for a field with no types; MIXED is typeFor's result for
   * UNKNOWN, MIXED, unmapped kinds and, unless nulls are included, NULL.
   */
  public static final ScalarType UNKNOWN = new ScalarType(FieldType.UNKNOWN);
  public static final ScalarType MIXED = new ScalarType(FieldType.MIXED);
  public static final ScalarType UNDEFINED = new ScalarType(FieldType.UNDEFINED);
  public static final ScalarType OBJECT_ID = new ScalarType(FieldType.OBJECT_ID);
  public static final ScalarType DBREF = new ScalarType(FieldType.DBREF);
  public static final ScalarType STRING = new ScalarType(FieldType.STRING);
  public static final ScalarType NUMBER = new ScalarType(FieldType.NUMBER);
  public static final ScalarType NUMBER_INT = new ScalarType(FieldType.NUMBER_INT);
  public static final ScalarType NUMBER_LONG = new ScalarType(FieldType.NUMBER_LONG);
  public static final ScalarType NUMBER_DECIMAL = new ScalarType(FieldType.NUMBER_DECIMAL);
  public static final ScalarType BOOLEAN = new ScalarType(FieldType.BOOLEAN);
  public static final ScalarType DATE = new ScalarType(FieldType.DATE);
  public static final ScalarType TIMESTAMP = new ScalarType(FieldType.TIMESTAMP);
  public static final ScalarType CODE = new ScalarType(FieldType.CODE);
  public static final ScalarType CODE_WITH_SCOPE = new ScalarType(FieldType.CODE_WITH_SCOPE);
  public static final ScalarType REGEX = new ScalarType(FieldType.REGEX);
  public static final ScalarType BINARY = new ScalarType(FieldType.BINARY);
  public static final ScalarType SYMBOL = new ScalarType(FieldType.SYMBOL);
  public static final ScalarType MIN_KEY = new ScalarType(FieldType.MIN_KEY);
  public static final ScalarType MAX_KEY = new ScalarType(FieldType.MAX_KEY);
  public static final ScalarType NULL = new ScalarType(FieldType.NULL);

  @Override
  public String toString() {
    // Unlike SchemaType, which prints toEnumString, this prints the enum's own toString.
    return getFieldType().toString();
  }

  private ScalarType(FieldType fieldType) {
    super(fieldType);
  }

}
