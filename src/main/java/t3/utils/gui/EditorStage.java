/*
 * Three constants naming an editor's parts, with no data or behaviour.
 */
package t3.utils.gui;

/**
 * The part of an editor screen that was used last: its top-level toolbar, its stages (parameter
 * tabs) or its results.
 */
public enum EditorStage {
    TOP_LEVEL_TAB,
    STAGES,
    RESULTS_TAB
}
