/*
 * Commands cast their composite to this to reach the tab's mapping tree and chosen rule.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Gives the mapping tree of a tab.
 */
public interface TabContext {

    MappingSelection getMappingTree();

    /** The rule chosen to mask the selected fields by; null to unmask them. */
    MaskingRule getChosenRule();
}
