/*
 * Builds the shortcut table that links main-menu and result-view commands to actions on a
 * DocsTableView. Each binding pairs a command with an optional enable condition, which queries the
 * view's selection state, and with the action to run. The same command may be registered several
 * times with different conditions and actions. The private helpers group related bindings and all
 * add to the one table that createMenuBindings creates and returns.
 */
package t3.utils.docsview.tableview;

import t3.utils.AppInfo;
import t3.utils.docsview.CopyTarget;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.shortcut.ShortcutTable;

public class TableViewMenuBindings {

    /**
     * Enable conditions are lambdas, so they read the selection state each time they are
     * evaluated. A method reference such as view.getActions()::refresh evaluates getActions()
     * once, here, and keeps that actions object. Lambdas such as the update-dialog binding call
     * getActions() again on every run.
     */
    public static ShortcutTable createMenuBindings(final DocsTableView view) {

        ShortcutTable bindings = new ShortcutTable();

        // Tree, table and JSON view switches are added first and have no enable condition.
        bindViewToggles(view, bindings);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_VIEW_REFRESH_DOCUMENT)
                .enabledIf(() -> view.getSelectionState().canRefreshDocument())
                .actionPerformed(view.getActions()::refreshDocument);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_VIEW_REFRESH_VIEW)
                .actionPerformed(view.getActions()::refresh);

        bindAddFieldActions(view, bindings);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_RENAME_FIELD)
                .enabledIf(() -> view.getSelectionState().canRenameField())
                .actionPerformed(view.getActions()::renameField);

        // EDIT_VALUE is registered twice: once for a single selected value and once for editing
        // several values. The ShortcutTable decides how the two entries are resolved.
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_EDIT_VALUE)
                .enabledIf(() -> view.getSelectionState().isSingleValueSelected())
                .actionPerformed(view.getActions()::editValue);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_EDIT_VALUE)
                .enabledIf(() -> view.getSelectionState().canEditMultipleValues())
                .actionPerformed(view.getActions()::editMultipleValues);

        // Toggling a column, selecting all, and the row and column navigation bindings below
        // register no enable condition.
        bindings.whenCommand(ShortcutCommand.RESULT_VIEWS_TOGGLE_COLUMN)
                .actionPerformed(view::toggleColumn);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_INSERT_DOCUMENT)
                .enabledIf(() -> view.getSelectionState().canInsertDocument())
                .actionPerformed(view.getActions()::insertDocument);

        // Requires both the feature check against the view's shell and a selected field.
        bindings.whenCommand(ShortcutCommand.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS)
                .enabledIf(() -> (AppInfo.checkFeature(view.getShell(), t3.utils.Feature.TOGGLE_EMBEDDED_FIELDS)) && view.getSelectionState().getSelectedField().isPresent())
                .actionPerformed(view::toggleEmbeddedFields);

        // Step, copy and removal bindings are added after the insert and embedded-field bindings
        // and before the document view/edit ones.
        bindStepActions(view, bindings);

        bindCopyActions(view, bindings);

        bindRemovalActions(view, bindings);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT)
                .enabledIf(() -> view.getSelectionState().canViewDocument())
                .actionPerformed(view.getActions()::viewDocument);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT)
                .enabledIf(() -> view.getSelectionState().canEditDocument())
                .actionPerformed(view.getActions()::editDocument);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_EDIT_PASTE_DOCUMENTS)
                .enabledIf(() -> view.getSelectionState().canPasteDocuments())
                .actionPerformed(view.getActions()::pasteDocuments);

        bindings.whenCommand(ShortcutCommand.GENERAL_SELECT_ALL)
                .actionPerformed(view::selectAll);

        // The false argument is passed to both the update and the remove dialog; both only require
        // a collection.
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_UPDATE_DIALOG)
                .enabledIf(() -> view.getSelectionState().hasCollection())
                .actionPerformed(() -> view.getActions().openUpdateDialog(false));

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_REMOVE_DIALOG)
                .enabledIf(() -> view.getSelectionState().hasCollection())
                .actionPerformed(() -> view.getActions().openRemoveDialog(false));

        bindings.whenCommand(ShortcutCommand.RESULT_VIEWS_FOLLOW_REFERENCE)
                .enabledIf(() -> view.getSelectionState().canFollowReference())
                .actionPerformed(view.getActions()::followReference);

        bindings.whenCommand(ShortcutCommand.RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW)
                .actionPerformed(view::navigateToFirstRow);

        bindings.whenCommand(ShortcutCommand.RESULT_VIEWS_NAVIGATE_TO_LAST_ROW)
                .actionPerformed(view::navigateToLastRow);

        bindings.whenCommand(ShortcutCommand.RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN)
                .actionPerformed(view::navigateToFirstColumn);

        bindings.whenCommand(ShortcutCommand.RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN)
                .actionPerformed(view::navigateToLastColumn);

        // The caller receives the filled table.
        return bindings;
    }

    /**
     * Adds the removal commands for a single document, a field or array element, and several
     * documents.
     */
    private static void bindRemovalActions(DocsTableView view, ShortcutTable bindings) {
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT)
                .enabledIf(() -> view.getSelectionState().canRemoveDocument())
                .actionPerformed(view.getActions()::removeDocument);
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_REMOVE_FIELD)
                .enabledIf(() -> view.getSelectionState().canRemoveField())
                .actionPerformed(view.getActions()::removeField);
        // Selecting a field and selecting an element both run removeField, under two separate
        // enable conditions.
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_REMOVE_FIELD)
                .enabledIf(() -> view.getSelectionState().canRemoveElement())
                .actionPerformed(view.getActions()::removeField);
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS)
                .enabledIf(() -> view.getSelectionState().canRemoveMultipleDocuments())
                .actionPerformed(view.getActions()::removeMultipleDocuments);
    }

    /**
     * ADD_FIELD has three registrations: one adds to the document, one to an object, and one next
     * to a single selected value.
     */
    private static void bindAddFieldActions(DocsTableView view, ShortcutTable bindings) {
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_ADD_FIELD)
                .enabledIf(() -> view.getSelectionState().canAddFieldToDocument())
                .actionPerformed(view.getActions()::addFieldToDocument);
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_ADD_FIELD)
                .enabledIf(() -> view.getSelectionState().canAddFieldToObject())
                .actionPerformed(view.getActions()::addFieldToObject);
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_DOCUMENT_ADD_FIELD)
                .enabledIf(() -> view.getSelectionState().isSingleValueSelected())
                .actionPerformed(view.getActions()::addFieldNextToValue);
    }

    /**
     * Both step-into commands share one enable condition, so each becomes available when either a
     * cell or a column can be stepped into. The boolean passed to stepInto is the only difference
     * between them: true for the cell command and false for the column command.
     */
    private static void bindStepActions(DocsTableView view, ShortcutTable bindings) {
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_VIEW_STEP_INTO_CELL)
                .enabledIf(() -> view.getSelectionState().canStepIntoCell() || view.getSelectionState().canStepIntoColumn())
                .actionPerformed(() -> view.stepInto(true));
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_VIEW_STEP_INTO_COLUMN)
                .enabledIf(() -> view.getSelectionState().canStepIntoCell() || view.getSelectionState().canStepIntoColumn())
                .actionPerformed(() -> view.stepInto(false));
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_VIEW_STEP_OUT)
                .enabledIf(() -> view.getSelectionState().canStepOut())
                .actionPerformed(view::stepOut);
    }

    /**
     * Path, field and value-as-text copies work with either a selected field or a selected column
     * header. A plain value copy needs a field.
     */
    private static void bindCopyActions(DocsTableView view, ShortcutTable bindings) {
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_EDIT_COPY_PATH)
                .enabledIf(() -> view.getSelectionState().isFieldSelected() || view.getSelectionState().isColumnHeaderSelected())
                .actionPerformed(() -> view.getActions().copy(CopyTarget.FIELD_PATH));

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_EDIT_COPY_FIELD)
                .enabledIf(() -> view.getSelectionState().isFieldSelected() || view.getSelectionState().isColumnHeaderSelected())
                .actionPerformed(() -> view.getActions().copy(CopyTarget.FIELD));

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT)
                .enabledIf(() -> view.getSelectionState().isFieldSelected() || view.getSelectionState().isColumnHeaderSelected())
                .actionPerformed(() -> view.getActions().copy(CopyTarget.VALUE_AS_TEXT));

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_EDIT_COPY_VALUE)
                .enabledIf(() -> view.getSelectionState().isFieldSelected())
                .actionPerformed(() -> view.getActions().copy(CopyTarget.VALUE));

        // The ObjectId date copy needs a selected ObjectId.
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_EDIT_COPY_OBJECT_ID_DATE)
                .enabledIf(() -> view.getSelectionState().isObjectIdSelected())
                .actionPerformed(() -> view.getActions().copy(CopyTarget.OBJECT_ID_DATE));

        // Enabled for one selected document or several, and both cases go to copyDocuments.
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_EDIT_COPY_DOCUMENT)
                .enabledIf(() -> view.getSelectionState().isDocumentSelected() || view.getSelectionState().areDocumentsSelected())
                .actionPerformed(view.getActions()::copyDocuments);
    }

    /**
     * These view switches have no enable condition and use the actions object obtained when the
     * bindings are created.
     */
    private static void bindViewToggles(DocsTableView view, ShortcutTable bindings) {
        bindings.whenCommand(ShortcutCommand.MAIN_MENU_VIEW_ENABLE_TREE_VIEW)
                .actionPerformed(view.getActions()::enableTreeView);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW)
                .actionPerformed(view.getActions()::enableTableView);

        bindings.whenCommand(ShortcutCommand.MAIN_MENU_VIEW_ENABLE_JSON_VIEW)
                .actionPerformed(view.getActions()::enableJsonView);
    }

}
