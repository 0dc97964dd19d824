/*
 * Immutable carrier whose four final package-private fields are set once in the constructor and
 * read directly within the package, with no getters.
 */
package t3.utils.mongosql;

/**
 * What a JoinClause holds: its type, the table's name and alias and the ON condition.
 */
class JoinDefinition {
    final JoinType joinType;
    final String name;
    final String alias;
    final Predicate2 condition;

    JoinDefinition(JoinType joinType, String name, String alias, Predicate2 condition) {
        this.joinType = joinType;
        this.name = name;
        this.alias = alias;
        this.condition = condition;
    }
}
