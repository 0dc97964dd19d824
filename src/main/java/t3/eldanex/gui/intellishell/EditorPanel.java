/*
 * A documents pane that hands building its content to the given factory and forwards every refresh
 * request to the application window it was given.
 */
package t3.eldanex.gui.intellishell;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.AppWindow;
import t3.utils.Formatter;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocumentsPane;
import t3.utils.docsview.MenuOptions;

class EditorPanel extends DocumentsPane {

    final EditorContentFactory contentFactory;
    final AppWindow shell;

    EditorPanel(
            EditorContentFactory contentFactory,
            Composite parent,
            List<Document> model,
            MenuOptions options,
            Connection database,
            Formatter contextPool,
            AppWindow shell) {

        // The superclass gets the view's parent, document model, menu options, connection and
        // formatter; only the factory and window are kept here.
        super(parent, model, options, database, contextPool);

        this.contentFactory = contentFactory;
        this.shell = shell;
    }

    @Override
    public void onRefresh(DocsView documentsController) {
        // The view argument is not used; every refresh goes to the window.
        shell.refresh();
    }

    @Override
    protected void createContent(Composite parent) {
        contentFactory.createContent(parent);
    }
}
