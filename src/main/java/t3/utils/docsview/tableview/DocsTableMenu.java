/*
 * Rebuilds the table's context menu each time it is filled, adding one push item per command. Each
 * item is enabled from the current SelectionState and runs a DocsViewActions method or one of the
 * view's step commands. The items are created fresh on every call, and DocsTableView disposes the
 * old ones on each Show. Separators group field and document editing, document insertion and
 * removal, copying and navigation, and refreshing.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.CopyTarget;
import t3.utils.events.TableEventListener;

/**
 * The documents table's own context-menu entries: the document and field commands, enabled as the
 * selection allows.
 */
class DocsTableMenu implements TableEventListener {

    private final DocsTableView view;

    DocsTableMenu(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void fillContextMenu(Menu menu) {
        SelectionState state = view.getSelectionState();
        DocsViewActions actions = view.getActions();
        add(menu, "View Document...", state.canViewDocument(), actions::viewDocument);
        add(menu, "Edit Document...", state.canEditDocument(), actions::editDocument);
        add(menu, "Edit Value...", state.isSingleValueSelected(), actions::editValue);
        add(menu, "Edit Value in Selected Documents...", state.canEditMultipleValues(), actions::editMultipleValues);
        add(menu, "Add Field...", state.canAddFieldToDocument(), actions::addFieldToDocument);
        add(menu, "Rename Field...", state.canRenameField(), actions::renameField);
        add(menu, "Remove Field", state.canRemoveField(), actions::removeField);
        new MenuItem(menu, SWT.SEPARATOR);
        add(menu, "Insert Document...", state.canInsertDocument(), actions::insertDocument);
        // Duplicating needs both permission to insert and a single selected document.
        add(menu, "Duplicate Document", state.canInsertDocument() && state.isDocumentSelected(), actions::duplicateDocument);
        add(menu, "Paste Document(s)", state.canPasteDocuments(), actions::pasteDocuments);
        add(menu, "Remove Document", state.canRemoveDocument(), actions::removeDocument);
        add(menu, "Remove Selected Documents", state.canRemoveMultipleDocuments(), actions::removeMultipleDocuments);
        new MenuItem(menu, SWT.SEPARATOR);
        add(menu, "Copy Value", state.isFieldSelected(), () -> actions.copy(CopyTarget.VALUE));
        // A field path can also be copied after right-clicking a column header, not only from a
        // cell.
        add(menu, "Copy Field Path", state.isFieldSelected() || state.isColumnHeaderSelected(), () -> actions.copy(CopyTarget.FIELD_PATH));
        add(menu, "Copy Document(s)", state.isDocumentSelected() || state.areDocumentsSelected(), actions::copyDocuments);
        add(menu, "Follow Reference", state.canFollowReference(), actions::followReference);
        // Passes true, which lets stepInto act on either a cell or a column that can be stepped
        // into.
        add(menu, "Step Into", state.canStepIntoCell() || state.canStepIntoColumn(), () -> view.stepInto(true));
        add(menu, "Step Out", state.canStepOut(), view::stepOut);
        new MenuItem(menu, SWT.SEPARATOR);
        add(menu, "Refresh Document", state.canRefreshDocument(), actions::refreshDocument);
        // Always enabled, even with nothing selected.
        add(menu, "Refresh View", true, actions::refresh);
    }

    /**
     * Disabled items still get the listener, but SWT sends no Selection to a disabled item, so
     * their action cannot run.
     */
    private static void add(Menu menu, String text, boolean enabled, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addListener(SWT.Selection, e -> action.run());
    }
}
