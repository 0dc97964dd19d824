/*
 * Holds one JOIN from a FROM clause. Type, table name, optional alias and ON condition are stored
 * together as a JoinDefinition node value, and the getters unwrap it. The effective name (the
 * alias if present, otherwise the table name) drives findColumnPair and qualify, which split and
 * build dotted column names.
 */
package t3.utils.mongosql;

import java.util.Set;

import org.apache.commons.math3.util.Pair;

public class JoinClause extends ValueNode {
    public JoinClause(JoinType joinType, String name, String alias, Predicate2 condition) {
        super(new JoinDefinition(joinType, name, alias, condition));
    }

    public JoinType getJoinType() {
        return ((JoinDefinition) getValue()).joinType;
    }
    public String getName() { return ((JoinDefinition) getValue()).name; }
    public String getAlias() { return ((JoinDefinition) getValue()).alias; }
    public String getEffectiveName() { return hasAlias()? getAlias() : getName(); }

    public boolean hasAlias() { return getAlias() != null; }

    public Predicate2 getCondition() { return ((JoinDefinition) getValue()).condition; }

    @Override
    public void accept(ExpressionVisitor2 visitor) {
        visitor.visit(this);
    }
    @Override
    public String toString() {
        String result = String.format("%s JOIN %s%s ON %s",
                getJoinType(),
                getName(),
                getAlias()!=null? " AS "+getAlias() : "",
                getCondition());
        return result;
    }

    /**
     * Starts null and must be set through setColumns before findColumnPair is called, or that loop
     * throws NullPointerException.
     */
    private Set<Identifier> columns = null;
    public void setColumns(Set<Identifier> columns) { this.columns = columns; }
    public Set<Identifier> getColumns() { return this.columns; }
    public Pair<Identifier, Identifier> findColumnPair() {
        Identifier own = null;
        Identifier other = null;
        // A column whose table prefix equals the effective name becomes own, and any other becomes
        // other; with several matches the last one iterated wins, and a side with no match stays
        // null. Alias o with columns o.id and c.orderId gives (o.id, c.orderId).
        for(Identifier col : columns) {
            if (col.tableName().equals(getEffectiveName())) {
                own = col;
            } else {
                other = col;
            }
        }
        return new Pair<>(own, other);
    }
    public String qualify(String column) {
        // With alias o, qualify("id") returns "o.id"; without an alias the table name is the
        // prefix.
        return String.format("%s.%s", getEffectiveName(), column);
    }
}
