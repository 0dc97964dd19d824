/*
 * Filter modes; the show combo's index maps to values(), so declaration order matters.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Which fields the mapping tree shows, in the order of the filter combo's items.
 */
public enum FieldFilter {
    ALL, MASKED, UNMASKED
}
