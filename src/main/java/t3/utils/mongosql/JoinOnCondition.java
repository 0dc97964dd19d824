package t3.utils.mongosql;

/**
 * ON condition of a join.
 */
public class JoinOnCondition extends Predicate2 {

}
