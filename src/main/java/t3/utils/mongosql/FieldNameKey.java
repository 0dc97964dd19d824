/*
 * Predicate map key that wraps an Identifier. Equality, hashing and text all delegate to that
 * identifier, so two keys built from equal identifiers match the same map entry.
 */
package t3.utils.mongosql;

import java.util.Objects;

public class FieldNameKey extends FieldKey {

    private Identifier field;

    public FieldNameKey(Identifier field) {
        this.field = field;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FieldNameKey that = (FieldNameKey) o;
        return Objects.equals(field, that.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field);
    }

    @Override
    public String toString() {
        return field.toString();
    }

    public String getName() {
        return field.columnName();
    }

    public Identifier getField() {
        return this.field;
    }

    /**
     * Double dispatch: passes both this key and the entry's value expression to the visitor.
     */
    @Override
    void visit(ExpressionVisitor2 visitor, Expression target) {
        visitor.visitFieldKey(this, target);
    }

}
