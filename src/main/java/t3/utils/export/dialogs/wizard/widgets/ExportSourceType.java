/*
 * Lists the four source kinds by name, matching the four items of ExportSources.
 */
package t3.utils.export.dialogs.wizard.widgets;

/**
 * The sources an export can take its documents from, as the export wizard remembers the last one.
 */
public enum ExportSourceType {
    ENTIRE_COLLECTION, CURRENT_QUERY, CURRENT_QUERY_RESULT, SELECTED_DOCUMENTS
}
