/*
 * Describes one field of a document schema and builds the schema tree from a DocumentNode tree.
 * The create* factories call buildType or buildTypeList, which choose a FieldType for the node
 * (its declared type, or with multiType the first unfiltered key of its TypeAttribute map) and
 * hand it to typeFor. typeFor returns a shared ScalarType, or for objects and arrays a new
 * composite filled by recursing into the node's children with a field for this node as their
 * parent. The multiType and includeNull flags pass unchanged through the whole recursion.
 */
package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import t3.utils.attribute.TypeAttribute;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

public class SchemaField {

  private final SchemaField parent;
  private final String name;
  /**
   * Final list that the public constructors clear and refill; when empty, getType and getTypes
   * report UNKNOWN instead.
   */
  private final List<SchemaType> types = new ArrayList<>();
  /**
   * Only recorded here: the static builders always construct fields with false and read multiType
   * from their own parameter.
   */
  private final boolean multiType;

  public SchemaField(SchemaField parent, String name, List<SchemaType> types) {
    this(parent, name, types, false);
  }

  public SchemaField(SchemaField parent, String name, SchemaType type) {
    this(parent, name, type, false);
  }

  /**
   * The private constructor runs first, then the given list is copied in, so later changes to the
   * caller's list have no effect.
   */
  public SchemaField(SchemaField parent, String name, List<SchemaType> types, boolean multiType) {
    this(parent, name, multiType);
    this.types.clear();
    this.types.addAll(types);
  }

  public SchemaField(SchemaField parent, String name, SchemaType type, boolean multiType) {
    this(parent, name, multiType);
    this.types.clear();
    this.types.add(type);
  }

  private SchemaField(SchemaField parent, String name, boolean multiType) {
    this.parent = parent;
    this.name = name;
    this.multiType = multiType;
  }

  public SchemaField getParent() {
    return parent;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    // Names are joined top-down with dots and the root is left out, so field "b" under "a" under
    // the root gives "a.b".
    return getAncestry().stream().map(SchemaField::getName).collect(Collectors.joining("."));
  }

  public Deque<SchemaField> getAncestry() {
    Deque<SchemaField> ancestry = new LinkedList<>();

    SchemaField schemaField = this;
    // The loop stops at the node with no parent, so the root is never added; addFirst puts the
    // outermost ancestor first.
    while (schemaField.getParent() != null) {
      ancestry.addFirst(schemaField);
      schemaField = schemaField.getParent();
    }
    return ancestry;
  }

  /**
   * Returns the first type of this field.
   *
   * @return schema type for field, or {@code ScalarType.UNKNOWN} if there is none
   */
  public SchemaType getType() {
    if (!types.isEmpty()) {
      return types.get(0);
    }
    return ScalarType.UNKNOWN;
  }

  public List<SchemaType> getTypes() {
    if (types.isEmpty()) {
      // The empty case returns an immutable one-element list; otherwise the field's own list is
      // returned.
      return List.of(ScalarType.UNKNOWN);
    }
    return types;
  }

  public boolean isBound() {
    // Requires a parent whose first type is a CompositeType; on a root, parent is null and the
    // call throws.
    return ((CompositeType) parent.getType()).containsField(this);
  }

  public boolean isMultiType() {
    return multiType;
  }

  public static SchemaField createRoot(DocumentNode root, boolean multiType) {
    return createField(null, root, multiType);
  }

  public static SchemaField createField(SchemaField parent, DocumentNode node,
      boolean multiType) {
    return createFieldFlagged(parent, node, multiType, false);
  }

  public static SchemaField createFieldFlagged(SchemaField parent, DocumentNode node,
      boolean multiType, boolean includeNull) {
    // Only one type is stored even in multiType mode; createFieldList is the variant that can keep
    // several.
    SchemaType type = buildType(parent, node, multiType, includeNull);

    return new SchemaField(parent, node.getName(), type);
  }

  public static SchemaField createFieldList(SchemaField parent, DocumentNode node, boolean multiType,
      boolean interleaved, boolean includeNull) {
    List<SchemaType> types;
    // With interleaved and multiType set, one type is built per unfiltered kind in the node's type
    // map; otherwise a single type as buildType chooses.
    if (interleaved) {
      types = buildTypeList(parent, node, multiType, includeNull);
    } else {
      types = new ArrayList<>();
      types.add(buildType(parent, node, multiType, includeNull));
    }

    return new SchemaField(parent, node.getName(), types);
  }

  public static SchemaType toSchemaType(DocumentNode field,
      boolean multiType) {
    return buildType(null, field, multiType, false);
  }

  public static SchemaType toSchemaTypeFlagged(DocumentNode field, boolean multiType,
      boolean includeNull) {
    return buildType(null, field, multiType, includeNull);
  }

  /**
   * Kinds that typeFilter drops when listing a node's types; NULL is let through only when
   * includeNull is set.
   */
  private static final Set<FieldType> IGNORED_TYPES = new HashSet<>(
      Arrays.asList(FieldType.NULL, FieldType.UNDEFINED, FieldType.UNKNOWN, FieldType.MULTIPLE,
          FieldType.COLLECTION));

  public static SchemaType buildType(SchemaField parent, DocumentNode node,
      boolean multiType, boolean includeNull) {
    FieldType fieldType = node.getFieldType();
    // The declared type is replaced by the first kind that passes the filter in the type map's
    // iteration order, or UNKNOWN if none pass, which typeFor turns into MIXED.
    if (multiType) {
      fieldType = inferType(node, includeNull);
    }

    return typeFor(parent, node, fieldType, multiType, includeNull);
  }

  public static List<SchemaType> buildTypeList(SchemaField parent, DocumentNode node,
      boolean multiType, boolean includeNull) {
    List<SchemaType> types = new ArrayList<>();
    if (multiType) {
      for (FieldType type : listTypes(node, includeNull)) {
        types.add(typeFor(parent, node, type, true, includeNull));
      }
    } else {
      types.add(typeFor(parent, node, node.getFieldType(), false, includeNull));
    }

    return types;
  }

  public static SchemaType typeFor(SchemaField parent, DocumentNode node, FieldType fieldType,
      boolean multiType, boolean includeNull) {
    String name = node.getName();
    // Default result for UNKNOWN, MIXED, NULL without includeNull and every kind with no case,
    // such as MULTIPLE or COLLECTION.
    SchemaType type = ScalarType.MIXED;

    switch (fieldType) {
      case UNKNOWN:
        break;
      case MIXED:
        break;
      case UNDEFINED:
        type = ScalarType.UNDEFINED;
        break;
      case OBJECT_ID:
        type = ScalarType.OBJECT_ID;
        break;
      case DBREF:
        type = ScalarType.DBREF;
        break;
      case STRING:
        type = ScalarType.STRING;
        break;
      case NUMBER:
        type = ScalarType.NUMBER;
        break;
      case NUMBER_INT:
        type = ScalarType.NUMBER_INT;
        break;
      case NUMBER_LONG:
        type = ScalarType.NUMBER_LONG;
        break;
      case NUMBER_DECIMAL:
        type = ScalarType.NUMBER_DECIMAL;
        break;
      case BOOLEAN:
        type = ScalarType.BOOLEAN;
        break;
      case DATE:
        type = ScalarType.DATE;
        break;
      case TIMESTAMP:
        type = ScalarType.TIMESTAMP;
        break;
      case CODE:
        type = ScalarType.CODE;
        break;
      case CODE_WITH_SCOPE:
        type = ScalarType.CODE_WITH_SCOPE;
        break;
      case REGEX:
        type = ScalarType.REGEX;
        break;
      case BINARY:
        type = ScalarType.BINARY;
        break;
      case SYMBOL:
        type = ScalarType.SYMBOL;
        break;
      case MIN_KEY:
        type = ScalarType.MIN_KEY;
        break;
      case MAX_KEY:
        type = ScalarType.MAX_KEY;
        break;
      case OBJECT:
        ObjectType objectType = ObjectType.create();
        // This field exists only as the parent of the children, so their ancestry and paths run
        // through this node's name; only its type is returned.
        SchemaField objectField = new SchemaField(parent, name, objectType);
        // A child is kept only if it has a TypeAttribute whose presentTypes contains OBJECT; each
        // kept child recurses through createFieldFlagged with the same flags.
        node.listChildren().stream().filter(child -> {
          Optional<TypeAttribute> typeAttribute = child.findAttribute(TypeAttribute.class);
          if (typeAttribute.isEmpty()) {
            return false;
          }

          return typeAttribute.get().presentTypes.containsKey(FieldType.OBJECT);
        })
            .map(child -> SchemaField.createFieldFlagged(objectField, child, multiType, includeNull))
            .forEach(objectType::addField);

        type = objectType;
        break;
      case ARRAY:
        ArrayType arrayType = ArrayType.create();
        SchemaField arrayField = new SchemaField(parent, name, arrayType);
        // Same selection as for objects, but keyed on ARRAY in presentTypes; the resulting fields
        // are added to the array type, which also records their types.
        List<SchemaField> elementFields = node.listChildren().stream().filter(child -> {
          Optional<TypeAttribute> typeAttribute = child.findAttribute(TypeAttribute.class);
          if (typeAttribute.isEmpty()) {
            return false;
          }

          return typeAttribute.get().presentTypes.containsKey(FieldType.ARRAY);
        }).map(child -> SchemaField.createFieldFlagged(arrayField, child, multiType, includeNull))
            .collect(Collectors.toList());

        elementFields.forEach(arrayType::addField);

        // Kinds already covered by element fields, taken from each field's first type.
        Set<FieldType> elementTypes = elementFields.stream().map(SchemaField::getType)
            .map(SchemaType::getFieldType).collect(Collectors.toSet());

        // Element types seen in the children that no child field already covers
        Set unfieldedElements = node.listChildren().stream().flatMap(child ->
                typeMapOf(child).keySet().stream())
            .collect(Collectors.toSet()).stream().filter(t -> !elementTypes.contains(t))
            .filter(typeFilter(includeNull)).map(t -> new DocumentNode(node, t.toEnumString(), t))
            .map(n -> typeFor(arrayField, n, n.getFieldType(), multiType, includeNull))
            .collect(Collectors.toSet());

        // Kinds in the children's type maps that no element field covers and that pass the filter
        // become extra element types, each typed from a new DocumentNode; e.g. children holding
        // STRING, NULL and OBJECT with one OBJECT field add STRING, and NULL only when includeNull
        // is set.
        arrayType.addElements(unfieldedElements);

        type = arrayType;
        break;
      case NULL:
        // Without includeNull, NULL keeps the MIXED default.
        if (includeNull) {
          type = ScalarType.NULL;
        }
        break;
      default:
        break;
    }

    return type;
  }

  /**
   * NULL passes only when includeNull is true; every other kind passes unless it is in
   * IGNORED_TYPES.
   */
  private static Predicate<FieldType> typeFilter(boolean includeNull) {
    return t -> {
      if (includeNull && t == FieldType.NULL) {
        return true;
      }
      return !IGNORED_TYPES.contains(t);
    };
  }

  private static FieldType inferType(DocumentNode field, boolean includeNull) {
    List<FieldType> types = listTypes(field, includeNull);

    FieldType inferredType = FieldType.UNKNOWN;
    if (types.size() > 0) {
      inferredType = types.get(0);
    }
    return inferredType;
  }

  private static List<FieldType> listTypes(DocumentNode field, boolean includeNull) {
    // The order follows the type map's key iteration, which decides the kind inferType picks.
    return typeMapOf(field).keySet().stream().filter(typeFilter(includeNull)).
        collect(Collectors.toList());
  }

  public static Map<FieldType, ?> typeMapOf(DocumentNode field) {
    return ((TypeAttribute) field.computeAttribute(TypeAttribute.class, TypeAttribute::new)).typeMap;
  }
}
