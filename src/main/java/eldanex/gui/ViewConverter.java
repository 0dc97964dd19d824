/*
 * Static helper that opens the aggregation editor on a view's source and loads the view's pipeline
 * into it as a query. It reads the view's definition first and shows a notice and stops when that
 * is gone, then opens the editor on the active tab and fills it only if one was opened.
 */
package eldanex.gui;

import org.bson.Document;

import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.utils.connman.ViewDefinition;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.query.command.AggregateQuery;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.View;

/**
 * Turns a view into an aggregation on the collection it reads.
 */
final class ViewConverter {

    private ViewConverter() {
    }

    /**
     * Opens the aggregation editor on the collection (or view) the view reads, with the view's
     * pipeline loaded and the view's name as the title.
     */
    static void convertToAggregation(AppWindow appWindow, View view) {
        ViewDefinition definition = view.getDefinition();
        // A null definition leaves nothing to convert, so the user gets an information notice
        // instead of an error.
        if (definition == null) {
            ErrorDialogs.showInfo(AppWindow.getShell(), "Aggregation Editor",
                    "The view " + view.getTabKey() + " no longer exists.");
            return;
        }
        String database = view.getDatabaseName();
        AggregationEditor editor = appWindow.openAggregationEditor(appWindow.getActiveTab(),
                new CollectionTarget(view.getConnection(), database, definition.viewOn, null), "viewTabMenu");
        // No editor means none was opened, so there is nothing to load.
        if (editor == null) {
            return;
        }
        AggregateQuery query = AggregateQuery.create(database, definition.viewOn);
        // Stages are added in pipeline order, which the aggregation keeps, as each stage works on
        // the output of the one before.
        for (Document stage : definition.pipeline) {
            query.addDocumentStage(stage);
        }
        editor.loadQuery(view.getName(), query);
    }
}
