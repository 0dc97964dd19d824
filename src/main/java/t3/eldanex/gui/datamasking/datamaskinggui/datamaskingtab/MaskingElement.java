/*
 * Called by MaskingMapping.update with the mapping that changed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * What shows a mapping (a row of the mapping tree): told when the mapping changes.
 */
public interface MaskingElement {

    void update(MaskingMapping mapping);
}
