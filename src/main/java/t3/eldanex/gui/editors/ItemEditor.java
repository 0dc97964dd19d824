/*
 * Opens dialogs to write or edit the stored functions of one database on one connection, saving
 * them through a FunctionStore. applyNames loads the named functions asynchronously and then, on
 * the UI thread, opens one blocking dialog per function found, one after another in the order of
 * the names. reset opens a dialog for a new function with a template body. Each dialog's OK saves
 * through the store under a busy cursor. The dialog stays open if the save fails or is declined,
 * and a new function is added through the window's target actions.
 */
package t3.eldanex.gui.editors;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.AppWindow;
import eldanex.gui.ViewTarget;
import t3.utils.connman.Connection;
import t3.utils.db.scripts.FunctionStore;
import t3.utils.db.scripts.MongoFunctionStore;
import t3.utils.swt.DisplayUtils;

/**
 * Edits the stored functions of a database (its system.js collection): a new function, or those
 * named, each in a dialog of its own. A function is saved when its dialog is confirmed; a new one is
 * then added to the connection tree.
 */
public class ItemEditor {

    private final AppWindow appWindow;
    private final Connection connection;
    private final String database;
    /**
     * Each editor makes its own store, and every dialog of this editor saves through it.
     */
    private final FunctionStore store = new MongoFunctionStore();

    public ItemEditor(AppWindow appWindow, Connection connection, String database) {
        this.appWindow = appWindow;
        this.connection = connection;
        this.database = database;
    }

    /**
     * Opens an empty function to write a new one.
     */
    public void reset() {
        // A null stored name marks a new function: the name box stays editable and the store is
        // given the replace question on save.
        new FunctionDialog(AppWindow.getShell(), null, "function () {\n}").open();
    }

    /**
     * Loads the functions named and opens each in turn; names no longer stored are skipped.
     */
    public void applyNames(List<String> names) {
        // Both callbacks return to the UI thread through asyncExec before opening dialogs. codes
        // maps each name found to its code. A non-Exception throwable is wrapped in a
        // RuntimeException so showError can take it.
        store.loadFunctions(connection, database, names,
                codes -> DisplayUtils.asyncExec(AppWindow.getShell(), () -> names.stream().filter(codes::containsKey)
                        .forEach(name -> new FunctionDialog(AppWindow.getShell(), name, codes.get(name)).open())),
                e -> DisplayUtils.asyncExec(AppWindow.getShell(), () -> DialogUtils.showError(AppWindow.getShell(),
                        e instanceof Exception ex ? ex : new RuntimeException(e))));
    }

    /** The name (fixed for a stored function) and code of one function. */
    private class FunctionDialog extends Dialog {

        /**
         * The name of the stored function being edited, or null for a new one. It decides the
         * title, whether the name can be edited, and whether the replace question is passed to the
         * store.
         */
        private final String stored;
        private final String initialCode;
        private Text name;
        private Text code;

        FunctionDialog(Shell parent, String stored, String initialCode) {
            super(parent);
            this.stored = stored;
            this.initialCode = initialCode;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText((stored == null ? "New Function" : "Edit Function") + " - " + database);
        }

        @Override
        protected boolean isResizable() {
            return true;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            new Label(area, SWT.NONE).setText("Name:");
            name = new Text(area, SWT.BORDER);
            name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // A stored function's name is shown read-only, so saving it cannot rename it.
            if (stored != null) {
                name.setText(stored);
                name.setEditable(false);
            }
            code = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
            code.setFont(JFaceResources.getTextFont());
            // The code box spans both grid columns and grows with the resizable shell from a 550
            // by 300 pixel hint.
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            data.widthHint = 550;
            data.heightHint = 300;
            code.setLayoutData(data);
            code.setText(initialCode);
            return area;
        }

        /**
         * Saves the function; a syntax error or a refused write keeps the dialog open. A new
         * function asks before it replaces a stored one of that name.
         */
        @Override
        protected void okPressed() {
            String functionName = name.getText().trim();
            // An empty name is rejected before any store call. Returning without super.okPressed
            // keeps the dialog open with its text intact.
            if (functionName.isEmpty()) {
                MessageDialog.openError(getShell(), "Stored Functions", "Enter a name.");
                return;
            }
            String text = code.getText();
            // A one-element array lets the lambda passed to showWhile hand back the result,
            // because a lambda cannot assign a local variable.
            boolean[] saved = new boolean[1];
            try {
                // showWhile runs the save on the UI thread with a busy cursor. For a new function
                // the store gets a callback that asks whether to replace a function of that name;
                // for a stored one it gets null.
                BusyIndicator.showWhile(getShell().getDisplay(), () -> saved[0] = store.trySaveFunction(connection,
                        database, functionName, text, stored != null ? null : () -> MessageDialog.openQuestion(
                                getShell(), "Stored Functions",
                                "A function named \"" + functionName + "\" already exists. Replace it?")));
            } catch (RuntimeException e) {
                // A RuntimeException from the save is shown as an error and leaves the dialog
                // open.
                DialogUtils.showError(getShell(), e);
                return;
            }
            // A false result also leaves the dialog open, with no message shown here.
            if (!saved[0]) {
                return;
            }
            // Only new functions are added to the tree, so an edited function does not appear
            // twice.
            if (stored == null) {
                appWindow.getTargetActions().addItem(new ViewTarget(connection, database), functionName);
            }
            super.okPressed();
        }
    }
}
