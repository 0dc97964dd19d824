/*
 * Tells the collection picker whether to title itself for a source or a target collection.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

/**
 * The side of a masking unit a collection is picked for.
 */
public enum ConnectionSide {
    SOURCE, TARGET
}
