/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package t3.utils.mongosql;

public class EmptyNode
{
}
