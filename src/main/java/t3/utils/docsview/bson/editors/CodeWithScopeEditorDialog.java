/*
 * Splits a code-with-scope value across two text areas: the inherited one holds the code, the
 * added one holds the scope as JSON. The scope is read only when parse runs, so createDialogArea
 * must have built scopeText first.
 */
package t3.utils.docsview.bson.editors;

import org.bson.Document;
import org.bson.types.CodeWithScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.CollectionHistory;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.TextEditorDialog;
import t3.utils.swt.GridDataBuilder;

/**
 * Edits JavaScript code and its scope, a document written as JSON.
 */
public class CodeWithScopeEditorDialog extends TextEditorDialog {

    private Text scopeText;

    public CodeWithScopeEditorDialog(Shell parentShell, Evaluator evaluator, CollectionHistory mongoDocument) {
        super(parentShell, evaluator, mongoDocument, "Editor: Code with Scope");
        valueLabel = "Code:";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite frame = (Composite) super.createDialogArea(parent);
        new Label(frame, SWT.NONE).setText("Scope:");
        scopeText = new Text(frame, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        scopeText.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).hint(500, 80).build());
        // A new value starts with an empty scope document.
        scopeText.setText(initialValue == null ? "{ }" : BsonText.format(((CodeWithScope) initialValue).getScope()));
        return frame;
    }

    @Override
    protected String format(Object value) {
        return ((CodeWithScope) value).getCode();
    }

    @Override
    protected Object parse(String text) {
        // A scope that is not valid JSON fails the whole parse with BsonText's exception, even
        // when the code is fine.
        Object scope = BsonText.parse(scopeText.getText());
        // Valid JSON of another kind, such as [1] giving a List, is turned down here.
        if (!(scope instanceof Document)) throw new IllegalArgumentException("The scope must be a document { ... }");
        return new CodeWithScope(text, (Document) scope);
    }
}
