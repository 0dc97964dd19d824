/*
 * Base for cell editors of types that are changed only through a dialog. The cell's text is made
 * read-only and shows the value as the evaluator writes it, through a DocumentNode of the editor's
 * field type. The validator never takes a value from the text, so the cell keeps whatever value
 * was set last.
 */
package t3.utils.docsview.bson.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.TypedTextCellEditor;
import t3.utils.docsview.editors.validators.Validator;

/**
 * Shows a value that is not edited as plain text in the cell (code, code with scope, DBRef,
 * binary) read-only, as the evaluator writes it; the "..." button opens the type's dialog, whose
 * result becomes the value.
 */
public abstract class ShellTextCellEditor extends TypedTextCellEditor {

    /**
     * Used only by the validator's format, to turn values into display text.
     */
    private final Evaluator evaluator;

    protected ShellTextCellEditor(Composite parent, FieldType type, Evaluator evaluator) {
        super(parent, type);
        this.evaluator = evaluator;
        // Read-only, because validate ignores the text; typing would change the display but never
        // the value.
        text.setEditable(false);
    }

    /**
     * Called from the super constructor, so the validator reads fieldType and evaluator only when
     * it formats.
     */
    @Override
    protected Validator createValidator() {
        return new Validator() {
            @Override
            public Result validate(String text) {
                // No value from the read-only text: the value set last is kept.
                return Result.valid(null);
            }

            @Override
            public String format(Object value) {
                // Null shows an empty cell. Any other value is wrapped in a nameless node of
                // fieldType and evaluated, so the cell shows the text the evaluator gives for that
                // type.
                return value == null ? "" : String.valueOf(new DocumentNode("", fieldType, value).evaluate(evaluator));
            }
        };
    }
}
