/*
 * Declares a single accessor for obtaining a MaskingUnit.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public interface ItemProvider {

	MaskingUnit getItem();
}
