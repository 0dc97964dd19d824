/*
 * Supplier that, when called, builds a ViewTab for the view definition in the pane's tab stack and
 * opens it there through TabFactory, titled with the view's name and a "(view)" suffix. The
 * constructor only stores its arguments; no tab exists until get is called.
 */
package eldanex.gui;

import java.util.function.Supplier;

import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ViewDefinition;
import t3.utils.ui.panes.ActiveCollection;

/**
 * Opens a view's tab in the pane and starts reading its documents.
 */
class ViewOpenTask implements Supplier<ViewTab> {

    private final AppWindow appWindow;
    private final ActiveCollection pane;
    private final String database;
    private final ViewDefinition definition;
    private final Connection connection;

    ViewOpenTask(AppWindow appWindow, ActiveCollection pane, String database, ViewDefinition definition, Connection connection) {
        this.appWindow = appWindow;
        this.pane = pane;
        this.database = database;
        this.definition = definition;
        this.connection = connection;
    }

    @Override
    public ViewTab get() {
        // Example: a view named "recent" opens under the title "recent (view)".
        return TabFactory.open(pane, new ViewTab(pane.tabs(), connection, database, definition),
                definition.name + " (view)");
    }
}
