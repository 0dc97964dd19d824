/*
 * Lets an expression expose a linked negated predicate, or null when it has none.
 */
package t3.utils.mongosql;

public interface NegatableExpression
{
    Predicate2 getNegation();

    default boolean hasNegation()
    {
        return getNegation() != null;
    }
}
