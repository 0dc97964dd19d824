/*
 * Names the three ways an extracted answer block can be applied to a tab.
 */
package t3.eldanex.gui.chatGPT.context;

/**
 * The kind of query an answer holds.
 */
enum QueryKind {
    FIND_QUERY, AGGREGATION, SCRIPT
}
