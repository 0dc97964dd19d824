/*
 * Carries out the document view's commands against the MongoDB collection behind a DocsTableView.
 * Each command reads the selected rows and column from the view, asks the user in a JFace dialog
 * where needed, and runs the change through write, which reports driver, argument and JSON errors
 * in an error dialog and answers whether it worked. Writes go through RecordedCollection so they
 * are recorded in the collection history. On success a command either rereads the one changed
 * document into its row or reloads the whole view, and refreshes the columns when the fields may
 * have changed.
 */
package t3.utils.docsview.tableview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.DBRef;
import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.core.history.CollectionHistory;
import t3.core.history.RecordedCollection;
import t3.utils.docsview.CopyTarget;
import t3.utils.docsview.FieldPath;
import t3.utils.docsview.UpdateScope;
import t3.utils.docsview.valueedit.EditValueDialog;
import t3.utils.transfer.IdFormatter;

/**
 * The commands of the documents table. Each reads the selection from the view and, for a change,
 * writes it to the view's collection and shows the result.
 */
public class DocsViewActions {

    /**
     * Relaxed, indented JSON is used for viewing, editing and copying whole documents; shell mode
     * is used for copying one field or value.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    private final DocsTableView view;

    DocsViewActions(DocsTableView view) {
        this.view = view;
    }

    private Shell shell() {
        return view.getShell();
    }

    private MongoCollection<Document> collection() {
        return view.getCollection();
    }

    /** The collection's writes, recorded in its Collection History. */
    private RecordedCollection recorded() {
        // A new wrapper is made for each write, so it always wraps the collection the view has at
        // that moment.
        return new RecordedCollection(collection(), true);
    }

    private DocsRow row() {
        return view.getSelectedRows().get(0);
    }

    private FieldPath selectedPath() {
        // Null when no column is selected.
        return view.getSelectedColumn().map(column -> column.getField().getPath()).orElse(null);
    }

    /** Runs a change on the server; a failure is shown, not thrown. Answers whether it worked. */
    private boolean write(String what, Runnable change) {
        // Only these three kinds of exception are caught and shown; any other still propagates to
        // the caller.
        try {
            change.run();
            return true;
        } catch (MongoException | IllegalArgumentException | JsonParseException e) {
            Logger.warn(e, "{} failed", what);
            MessageDialog.openError(shell(), what, what + " failed: " + e.getMessage());
            return false;
        }
    }

    /** One document, or several: an array of documents or a document a line. */
    static List<Document> parseDocuments(String text) {
        String trimmed = text.trim();
        // A leading '[' means a JSON array. Document.parse reads only documents, so the array is
        // wrapped as the value of field "a" and read back as a list, e.g. "[{x: 1}, {x: 2}]" gives
        // two documents.
        if (trimmed.startsWith("[")) {
            List<Document> documents = new ArrayList<>();
            for (Object element : Document.parse("{\"a\": " + trimmed + "}").getList("a", Object.class)) {
                documents.add((Document) element);
            }
            return documents;
        }
        // Otherwise the whole text is tried as one document; if that fails, each non-blank line is
        // parsed as its own document, so "{a: 1}\n{a: 2}" gives two. A line that still fails
        // throws out of this method.
        try {
            return List.of(Document.parse(trimmed));
        } catch (RuntimeException e) {
            List<Document> documents = new ArrayList<>();
            for (String line : trimmed.split("\\R")) {
                if (!line.isBlank()) {
                    documents.add(Document.parse(line));
                }
            }
            return documents;
        }
    }

    /** A value written as in the shell or JSON ("text", 12, {a: 1}, ISODate(...)). */
    private static Object parseValue(String text) {
        // Wrapping the text as field "v" lets Document.parse read a bare value, e.g. "12" becomes
        // {"v": 12} and yields the Integer 12.
        return Document.parse("{\"v\": " + text + "}").get("v");
    }

    /** Sets the field of the row's document to the value, on the server and in the row. */
    public void setValue(DocsRow row, FieldPath path, Object value) {
        // The dotted path makes Updates.set change only that field of the document with the row's
        // _id; the row is reread only when the write worked.
        if (write("Saving the value", () -> recorded().updateOne(Filters.eq("_id", row.getId()), Updates.set(path.toString(), value)))) {
            reread(row);
        }
    }

    private void reread(DocsRow row) {
        // Fetches the document again by _id so the row shows what the server stored; when it is
        // gone, the whole view is reloaded instead.
        Document fresh = collection().find(Filters.eq("_id", row.getId())).first();
        if (fresh != null) {
            row.setDocument(fresh);
            view.update(row);
        } else {
            view.reload();
        }
    }

    public void refreshDocument() {
        DocsRow row = row();
        // With no collection the row cannot be fetched, so it falls through to a full reload, as
        // for a missing document.
        Document fresh = view.getCollection() == null ? null : collection().find(Filters.eq("_id", row.getId())).first();
        if (fresh != null) {
            row.setDocument(fresh);
            view.update(row);
        } else {
            view.reload();
        }
    }

    public void refresh() {
        view.reload();
    }

    public void renameField() {
        FieldPath path = selectedPath();
        // The validator keeps OK disabled for blank names, names with a dot or a leading '$',
        // since the new name must stay one segment under the same parent.
        InputDialog dialog = new InputDialog(shell(), "Rename Field", "New name of " + path + ":", path.getName(),
                text -> text.isBlank() || text.contains(".") || text.startsWith("$") ? "Enter a field name without '.' or a leading '$'." : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        // The parent prefix keeps the field at its level, e.g. "address.city" renamed to "town"
        // becomes "address.town"; a top-level field gets no prefix.
        String parent = path.isTopLevel() ? "" : path.toString().substring(0, path.toString().lastIndexOf('.') + 1);
        DocsRow row = row();
        if (write("Renaming the field", () -> recorded().updateOne(Filters.eq("_id", row.getId()),
                Updates.rename(path.toString(), parent + dialog.getValue())))) {
            reread(row);
            // The columns are rebuilt because the set of field names may have changed.
            view.refreshColumns();
        }
    }

    /**
     * Edits the selected value in the Edit Value dialog and writes it to the documents of the scope
     * chosen there; with "only change type", each document's own value is converted, and the
     * fallback value is set where it does not convert.
     */
    public void editValue() {
        DocsRow row = row();
        FieldPath path = selectedPath();
        // An absent field gives null, which typeOf types for the dialog.
        Object value = path.valueIn(row.getDocument()).orElse(null);
        FieldType type = DocsTableView.typeOf(value);
        IdFormatter formatter = new IdFormatter();
        EditValueDialog dialog = new EditValueDialog(shell(), formatter);
        // The same history is given to the dialog and later decides, through isRecording, whether
        // the writes are recorded.
        CollectionHistory history = new CollectionHistory(collection().getNamespace().getFullName(), true);
        dialog.setCollectionHistory(history);
        if (dialog.openForValue(new DocumentNode(path.toString(), type, value), path.getName(), value, type,
                view.getQueryFilter() != null, path.isTopLevel()) != Window.OK) {
            return;
        }
        Object newValue = dialog.getFieldValue();
        FieldType newType = dialog.getFieldType();
        Bson filter = scopeFilter(dialog.getUpdateScope(), row, path);
        if (write("Saving the value", () -> {
            // Boolean.TRUE.equals treats a null answer as false.
            if (Boolean.TRUE.equals(dialog.getConvertSelected())) {
                // In convert mode each matching document is read and updated on its own; a missing
                // value, or one the formatter returns null for, gets the dialog's value instead.
                for (Document document : collection().find(filter)) {
                    Object old = path.valueIn(document).orElse(null);
                    Object converted = old == null ? null : formatter.convert(DocsTableView.typeOf(old), old, newType);
                    new RecordedCollection(collection(), history.isRecording()).updateOne(Filters.eq("_id", document.get("_id")),
                            Updates.set(path.toString(), converted != null ? converted : newValue));
                }
            } else {
                // Otherwise one updateMany sets the same value in every matching document.
                new RecordedCollection(collection(), history.isRecording()).updateMany(filter, Updates.set(path.toString(), newValue));
            }
        })) {
            // A full reload, since documents other than the selected one may have changed.
            view.reload();
        }
    }

    /** The documents an Edit Value update goes to. */
    private Bson scopeFilter(UpdateScope scope, DocsRow row, FieldPath path) {
        switch (scope) {
            case RESULT_SET:
                // The result-set scopes use the view's query filter, narrowed by whether the field
                // exists.
                return view.getQueryFilter().get();
            case RESULT_SET_WITH_FIELD_PRESENT:
                return Filters.and(view.getQueryFilter().get(), Filters.exists(path.toString()));
            case RESULT_SET_WITH_FIELD_NOT_PRESENT:
                return Filters.and(view.getQueryFilter().get(), Filters.exists(path.toString(), false));
            case ALL_DOCUMENTS:
                // An empty document matches every document in the collection.
                return new Document();
            case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
                return Filters.exists(path.toString());
            case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT:
                return Filters.exists(path.toString(), false);
            default:
                // Any other scope touches only the selected document.
                return Filters.eq("_id", row.getId());
        }
    }

    /** Sets the selected field of every selected document to one value. */
    public void editMultipleValues() {
        FieldPath path = selectedPath();
        // The validator parses on every keystroke and keeps OK disabled until the text parses, so
        // the parseValue after OK succeeds.
        InputDialog dialog = new InputDialog(shell(), "Edit Value", "New value of " + path + " in the selected documents (JSON):", "",
                text -> {
                    try {
                        parseValue(text);
                        return null;
                    } catch (RuntimeException e) {
                        return "Not a valid value: " + e.getMessage();
                    }
                });
        if (dialog.open() != Window.OK) {
            return;
        }
        Object value = parseValue(dialog.getValue());
        List<Object> ids = view.getSelectedRows().stream().map(DocsRow::getId).collect(Collectors.toList());
        // Filters.in on the selected ids limits the update to the selected documents.
        if (write("Saving the values", () -> recorded().updateMany(Filters.in("_id", ids), Updates.set(path.toString(), value)))) {
            view.reload();
        }
    }

    public void insertDocument() {
        JsonDocumentDialog dialog = new JsonDocumentDialog(shell(), "Insert Document", "{\n  \n}", true);
        if (dialog.open() == Window.OK && write("Inserting the document",
                () -> recorded().insertMany(parseDocuments(dialog.getText())))) {
            view.reload();
        }
    }

    /** Inserts a copy of the selected document under a new id. */
    public void duplicateDocument() {
        // Removing _id from the copy makes the driver give the inserted document a new id; the
        // row's own document keeps its _id.
        Document copy = new Document(row().getDocument());
        copy.remove("_id");
        if (write("Duplicating the document", () -> recorded().insertOne(copy))) {
            view.reload();
        }
    }

    public void removeDocument() {
        DocsRow row = row();
        // The && order means the write runs only after the user confirms.
        if (MessageDialog.openConfirm(shell(), "Remove Document", "Remove the document with _id " + view.toText(row.getId()) + "?")
                && write("Removing the document", () -> recorded().deleteOne(Filters.eq("_id", row.getId())))) {
            view.reload();
        }
    }

    public void removeMultipleDocuments() {
        List<Object> ids = view.getSelectedRows().stream().map(DocsRow::getId).collect(Collectors.toList());
        if (MessageDialog.openConfirm(shell(), "Remove Documents", "Remove the " + ids.size() + " selected documents?")
                && write("Removing the documents", () -> recorded().deleteMany(Filters.in("_id", ids)))) {
            view.reload();
        }
    }

    public void removeField() {
        FieldPath path = selectedPath();
        DocsRow row = row();
        if (MessageDialog.openConfirm(shell(), "Remove Field", "Remove the field " + path + " from the document?")
                && write("Removing the field", () -> recorded().updateOne(Filters.eq("_id", row.getId()), Updates.unset(path.toString())))) {
            reread(row);
            view.refreshColumns();
        }
    }

    public void addFieldToDocument() {
        FieldPath root = view.getColumns().getRoot();
        // With no column root the field goes to the top level, otherwise under the root path.
        addField(root == null ? "" : root + ".");
    }

    public void addFieldToObject() {
        // The selected field is taken as an embedded document and the new field goes inside it.
        addField(selectedPath() + ".");
    }

    public void addFieldNextToValue() {
        FieldPath path = selectedPath();
        // The new field gets the selected field's parent prefix, so it lands beside it.
        addField(path.isTopLevel() ? "" : path.toString().substring(0, path.toString().lastIndexOf('.') + 1));
    }

    /** Asks for "name: value" and sets it under the prefix in the selected document. */
    private void addField(String prefix) {
        InputDialog dialog = new InputDialog(shell(), "Add Field", "Field and value, as name: value (the value as JSON):", "",
                text -> {
                    // Splits at the first colon, so the value may hold colons, e.g. "t: {a: 1}"
                    // gives name "t" and value {a: 1}; the name before it must not be blank.
                    int colon = text.indexOf(':');
                    if (colon <= 0 || text.substring(0, colon).isBlank()) {
                        return "Write the field as name: value.";
                    }
                    try {
                        parseValue(text.substring(colon + 1));
                        return null;
                    } catch (RuntimeException e) {
                        return "Not a valid value: " + e.getMessage();
                    }
                });
        if (dialog.open() != Window.OK) {
            return;
        }
        String text = dialog.getValue();
        int colon = text.indexOf(':');
        String name = text.substring(0, colon).trim();
        Object value = parseValue(text.substring(colon + 1));
        DocsRow row = row();
        // The prefix puts the field in place, e.g. prefix "address." with "zip: 1" sets
        // address.zip to 1.
        if (write("Adding the field", () -> recorded().updateOne(Filters.eq("_id", row.getId()), Updates.set(prefix + name, value)))) {
            reread(row);
            view.refreshColumns();
        }
    }

    public void copy(CopyTarget target) {
        DocsColumn column = view.getSelectedColumn().orElse(null);
        if (column == null) {
            return;
        }
        FieldPath path = column.getField().getPath();
        // The value comes from the first selected row; column.getValue answers an Optional, and no
        // selected row gives null.
        Object value = view.getSelectedRows().isEmpty() ? null
                : ((Optional<?>) column.getValue(view.getSelectedRows().get(0))).orElse(null);
        String text;
        switch (target) {
            case FIELD_PATH:
                text = path.toString();
                break;
            case FIELD:
                // A one-field document in shell mode, e.g. {"n": 1}.
                text = new Document(path.getName(), value).toJson(SHELL);
                break;
            case VALUE_AS_TEXT:
                text = value == null ? "" : view.toText(value);
                break;
            case OBJECT_ID_DATE:
                // The creation time of an ObjectId, written in UTC; any other value copies an
                // empty string.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                text = value instanceof ObjectId ? format.format(((ObjectId) value).getDate()) : "";
                break;
            default:
                // The value's shell text is cut from between the first colon and the last brace,
                // e.g. {"v": 12} gives "12".
                String json = new Document("v", value).toJson(SHELL);
                text = json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
                break;
        }
        toClipboard(text);
    }

    public void copyDocuments() {
        toClipboard(view.getSelectedRows().stream().map(row -> row.getDocument().toJson(JSON)).collect(Collectors.joining("\n")));
    }

    private void toClipboard(String text) {
        // A new clipboard is made for each copy and always disposed in finally.
        Clipboard clipboard = new Clipboard(view.getDisplay());
        try {
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    public void viewDocument() {
        new JsonDocumentDialog(shell(), "View Document", row().getDocument().toJson(JSON), false).open();
    }

    public void editDocument() {
        DocsRow row = row();
        JsonDocumentDialog dialog = new JsonDocumentDialog(shell(), "Edit Document", row.getDocument().toJson(JSON), true);
        if (dialog.open() != Window.OK) {
            return;
        }
        // Parsed outside write, so a parse error here is not shown in the error dialog.
        Document edited = Document.parse(dialog.getText());
        // If the edited text leaves out _id, the row's id is kept, so the replacement keeps the
        // same id.
        edited.putIfAbsent("_id", row.getId());
        if (write("Saving the document", () -> recorded().replaceOne(Filters.eq("_id", row.getId()), edited))) {
            reread(row);
            view.refreshColumns();
        }
    }

    public void pasteDocuments() {
        Clipboard clipboard = new Clipboard(view.getDisplay());
        String text;
        try {
            // Null when the clipboard holds no text, and then nothing is inserted.
            text = (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
        if (text != null && write("Pasting the documents", () -> recorded().insertMany(parseDocuments(text)))) {
            view.reload();
        }
    }

    /** Updates the documents that match a filter; the update is a JSON update document. */
    public void openUpdateDialog(boolean selectedOnly) {
        // documentError keeps OK disabled until the text is one valid JSON document.
        InputDialog filter = new InputDialog(shell(), "Update Documents", "Filter (JSON):", "{}", DocsViewActions::documentError);
        if (filter.open() != Window.OK) {
            return;
        }
        InputDialog update = new InputDialog(shell(), "Update Documents", "Update (JSON), e.g. {\"$set\": {\"field\": 1}}:", "{\"$set\": {}}",
                DocsViewActions::documentError);
        if (update.open() == Window.OK && write("Updating the documents",
                () -> recorded().updateMany(limited(Document.parse(filter.getValue()), selectedOnly), Document.parse(update.getValue())))) {
            view.reload();
        }
    }

    /** Removes the documents that match a filter. */
    public void openRemoveDialog(boolean selectedOnly) {
        InputDialog filter = new InputDialog(shell(), "Remove Documents", "Filter of the documents to remove (JSON):", "{}",
                DocsViewActions::documentError);
        if (filter.open() == Window.OK
                && MessageDialog.openConfirm(shell(), "Remove Documents", "Remove every document that matches " + filter.getValue() + "?")
                && write("Removing the documents", () -> recorded().deleteMany(limited(Document.parse(filter.getValue()), selectedOnly)))) {
            view.reload();
        }
    }

    /** The filter, narrowed to the selected documents when selectedOnly is set. */
    private Bson limited(Bson filter, boolean selectedOnly) {
        if (!selectedOnly) {
            return filter;
        }
        List<Object> ids = view.getSelectedRows().stream().map(DocsRow::getId).collect(Collectors.toList());
        // E.g. filter {status: "old"} with selectedOnly matches only the selected documents whose
        // status is "old".
        return Filters.and(filter, Filters.in("_id", ids));
    }

    private static String documentError(String text) {
        try {
            Document.parse(text);
            return null;
        } catch (RuntimeException e) {
            return "Not a valid JSON document: " + e.getMessage();
        }
    }

    public void followReference() {
        // Acts only when the selected column's value in the first selected row is a DBRef; other
        // values are ignored.
        view.getSelectedColumn().flatMap(column -> column.getValue(row())).ifPresent(value -> {
            if (value instanceof DBRef) {
                view.openReference((DBRef) value);
            }
        });
    }

    public void enableTableView() {
        view.showTable();
    }

    public void enableTreeView() {
        view.showTree();
    }

    public void enableJsonView() {
        view.showJson();
    }
}
