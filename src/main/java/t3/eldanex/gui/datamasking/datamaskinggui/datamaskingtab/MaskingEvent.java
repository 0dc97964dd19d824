package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The events of a masking editor.
 */
public enum MaskingEvent {
    /** The preview's sample input changed. */
    EXAMPLE_UPDATE
}
