/*
 * Join kinds carried by JoinClause and printed by its toString.
 */
package t3.utils.mongosql;

public enum JoinType {
    CROSS, INNER, LEFT
}
