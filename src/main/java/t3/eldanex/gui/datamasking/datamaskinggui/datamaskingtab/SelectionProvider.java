/*
 * Supplies the currently selected connection-tree objects as a list for callers to inspect.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Gives the objects selected in the connection tree, for a target to be taken from.
 */
public interface SelectionProvider {

    java.util.List<Object> getSelection();
}
