/*
 * One type bucket under a field; FieldStats.record increments its count, and it reports its share
 * of the field's values, a description label and an icon key.
 */
package t3.app.stats;

import app.utils.document.FieldType;

/**
 * One type a field's values had, with how many of them had it.
 */
public class TypeStats extends BaseStats {
    private final FieldStats field;
    private final FieldType type;

    TypeStats(FieldStats field, FieldType type) {
        this.field = field;
        this.type = type;
    }

    public FieldStats getField() {
        return field;
    }

    public FieldType getType() {
        return type;
    }

    public String getTypeName() {
        return type.getDescription();
    }

    @Override
    public String getName() {
        return getTypeName();
    }

    /** The share of the field's values that have this type, from 0 to 1. */
    public double getProbability() {
        // Example: 7 int values among the field's 10 gives 0.7; a field with no values gives 0.
        return field.getCount() == 0 ? 0 : (double) count / field.getCount();
    }

    @Override
    protected BaseStats owner() {
        return field;
    }

    /** The key of the type's icon, the type's constant name, e.g. "NUMBER_INT". */
    public String getIconKey() {
        return type.toEnumString();
    }
}
