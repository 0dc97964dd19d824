package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.AppWindow;
import t3.utils.Evaluator;
import t3.utils.data.model.DatabaseRef;
import t3.utils.docsview.DocumentsModel;
import t3.utils.docsview.DocumentsPane;
import t3.utils.export.ExportHandler;
import t3.utils.options.ViewOptions;

/**
 * A documents pane whose content is built by the given factory and whose refresh is forwarded to
 * the owning AppWindow.
 */
class EditorPanel extends DocumentsPane {

    final EditorContentFactory contentFactory;
    final AppWindow shell;

    EditorPanel(
            EditorContentFactory contentFactory,
            Composite parent,
            DocumentsModel model,
            ViewOptions options,
            DatabaseRef database,
            Evaluator contextPool,
            AppWindow shell) {

        super(parent, model, options, database, contextPool);

        this.contentFactory = contentFactory;
        this.shell = shell;
    }

    @Override
    public void onRefresh(ExportHandler documentsController) {
        // The export handler argument is not used; every refresh goes to the window.
        shell.refresh();
    }

    @Override
    protected void createContent(Composite parent) {
        contentFactory.createContent(parent);
    }
}
