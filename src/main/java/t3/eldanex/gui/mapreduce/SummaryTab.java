/*
 * Marks a tab whose tooltip sums up its settings, refreshed through updateSummary.
 */
package t3.eldanex.gui.mapreduce;

/**
 * A tab that shows a summary of its settings (as its tab's tooltip), kept current as they change.
 */
interface SummaryTab {

    void updateSummary();
}
