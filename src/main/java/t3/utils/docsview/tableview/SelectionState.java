/*
 * Answers the enablement questions of the table's commands by reading the view's current selection
 * on every call; nothing is cached. Writing is possible only when the view has a collection. The
 * id column is protected: value edits, renames and removals are refused when the selected column's
 * path equals the columns' id path. value() narrows the selection to the single selected
 * document's cell in the selected column, and that value's type decides the object, ObjectId and
 * reference commands.
 */
package t3.utils.docsview.tableview;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.types.ObjectId;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;

import com.mongodb.DBRef;

/**
 * What is selected in a documents table, as the table's commands ask it: documents, a field, a
 * value of some kind, a column header.
 */
public class SelectionState {

    private final DocsTableView view;

    SelectionState(DocsTableView view) {
        this.view = view;
    }

    private List<DocsRow> rows() {
        return view.getSelectedRows();
    }

    private boolean writable() {
        // Every command that changes data checks this; a null collection disables them all.
        return view.getCollection() != null;
    }

    /** The value of the selected cell, when one document and a column holding a value are selected. */
    private Optional<Object> value() {
        // With zero or several documents selected there is no single cell; an empty selection
        // returns empty here before rows().get(0) could fail.
        if (rows().size() != 1) {
            return Optional.empty();
        }
        // Also empty when no column is selected or when the column has no value in that document.
        return view.getSelectedColumn().flatMap(column -> column.getValue(rows().get(0)));
    }

    private boolean isIdField() {
        // Compares the column's field path with the id path using equals; with no column selected
        // the answer is false.
        return getSelectedField().map(column -> column.getField().getPath().equals(view.getColumns().getIdPath()))
                .orElse(false);
    }

    public Optional<DocsColumn> getSelectedField() {
        return view.getSelectedColumn();
    }

    public boolean hasCollection() {
        return writable();
    }

    public boolean isDocumentSelected() {
        return rows().size() == 1;
    }

    public boolean areDocumentsSelected() {
        return rows().size() > 1;
    }

    public boolean isFieldSelected() {
        return isDocumentSelected() && getSelectedField().isPresent();
    }

    public boolean isColumnHeaderSelected() {
        // A header selection alone is not enough; a column must also be resolved.
        return view.isHeaderSelected() && getSelectedField().isPresent();
    }

    public boolean isSingleValueSelected() {
        // value() being present already implies that exactly one document is selected.
        return writable() && value().isPresent() && !isIdField();
    }

    public boolean isObjectIdSelected() {
        return value().filter(ObjectId.class::isInstance).isPresent();
    }

    public boolean canEditMultipleValues() {
        // Multiple means two or more documents; a single document goes through
        // isSingleValueSelected instead.
        return writable() && areDocumentsSelected() && getSelectedField().isPresent() && !isIdField();
    }

    public boolean canRefreshDocument() {
        return isDocumentSelected();
    }

    public boolean canRenameField() {
        return writable() && isFieldSelected() && !isIdField();
    }

    public boolean canInsertDocument() {
        return writable();
    }

    public boolean canStepIntoCell() {
        // Only a cell holding a Map can be stepped into; lists and plain values cannot.
        return value().filter(Map.class::isInstance).isPresent();
    }

    public boolean canStepIntoColumn() {
        return getSelectedField().isPresent()
                && view.getRows().stream().anyMatch(row -> getSelectedField().get().getValue(row).filter(Map.class::isInstance).isPresent());
    }

    public boolean canStepOut() {
        // A non-null root of the columns is what enables stepping out.
        return view.getColumns().getRoot() != null;
    }

    public boolean canRemoveDocument() {
        return writable() && isDocumentSelected();
    }

    public boolean canRemoveMultipleDocuments() {
        return writable() && areDocumentsSelected();
    }

    public boolean canRemoveField() {
        // Needs exactly one document and a cell that has a value, so a field absent from that
        // document cannot be removed.
        return writable() && value().isPresent() && !isIdField();
    }

    /** The table shows no array elements of their own, so there is none to remove. */
    public boolean canRemoveElement() {
        return false;
    }

    public boolean canAddFieldToDocument() {
        return writable() && isDocumentSelected();
    }

    public boolean canAddFieldToObject() {
        return writable() && value().filter(Map.class::isInstance).isPresent();
    }

    public boolean canViewDocument() {
        return isDocumentSelected();
    }

    public boolean canEditDocument() {
        return writable() && isDocumentSelected();
    }

    public boolean canPasteDocuments() {
        if (!writable()) {
            return false;
        }
        // A new Clipboard is opened on each call and disposed in finally, so it is released even
        // if reading fails; any text at all enables paste, whether it parses or not.
        Clipboard clipboard = new Clipboard(view.getDisplay());
        try {
            return clipboard.getContents(TextTransfer.getInstance()) != null;
        } finally {
            clipboard.dispose();
        }
    }

    public boolean canFollowReference() {
        return value().filter(DBRef.class::isInstance).isPresent();
    }
}
