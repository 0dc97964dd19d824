/*
 * Lets plan walks reach a nested stage's join and the single node building its rows.
 */
package t3.utils.al;

/**
 * A stage of the plan nested under another: the rows of its dataset that join each parent row
 * become the values of an array, built by its child node.
 */
public interface ParentNode extends Node2 {

    JoinSpec getJoinSpec();

    Node2 getChild();
}
