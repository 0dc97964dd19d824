/*
 * Drives three value editors for document cells with no user present. The NumberCellEditor's inner
 * Text is typed into directly and the editor's value is read back. The RegexEditorDialog is opened
 * without blocking and its OK handler is called while a timer closes the modal error box it
 * raises. The ObjectId and date validators are called with plain strings. Each SWT case makes its
 * own Shell on the default Display and disposes of it in finally.
 */
package t3.utils.docsview.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.BsonRegularExpression;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.core.history.CollectionHistory;
import t3.utils.docsview.bson.editors.validators.ObjectIdValidator;
import t3.utils.docsview.editors.validators.DateValidator;
import t3.utils.docsview.editors.validators.Validator;
import t3.utils.transfer.IdFormatter;

class CellEditorsTest {

    @Test
    void numberEditorKeepsTheValueTypeAndRefusesText() {
        Shell shell = new Shell(Display.getDefault());
        try {
            NumberCellEditor editor = new NumberCellEditor(shell);
            // The editor's control is a Composite whose first child is the Text being edited; the
            // cast fails if that layout changes.
            Text text = (Text) ((Composite) editor.getControl()).getChildren()[0];

            // The value set last decides the type that getValue returns for the same text: 7 comes
            // back as Integer, Long, Double or Decimal128 after an int, long, double or Decimal128
            // was set.
            editor.setValue(5);
            assertEquals("5", text.getText());
            text.setText("7");
            assertEquals(Integer.valueOf(7), editor.getValue());
            editor.setValue(5L);
            text.setText("7");
            assertEquals(Long.valueOf(7), editor.getValue());
            editor.setValue(2.5);
            text.setText("7");
            assertEquals(Double.valueOf(7), editor.getValue());
            editor.setValue(new Decimal128(1));
            text.setText("7.10");
            assertEquals(Decimal128.parse("7.10"), editor.getValue());
            // Text that no longer fits an Int32 becomes a wider number.
            editor.setValue(5);
            text.setText("1.5");
            assertEquals(Double.valueOf(1.5), editor.getValue());
            assertTrue(editor.isValueValid());

            text.setText("abc");
            assertFalse(editor.isValueValid());
            assertEquals("Not a valid number", editor.getErrorMessage());
            // Text that is no number gives a null value along with the error message, not an
            // exception.
            assertNull(editor.getValue());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void regexDialogRefusesAnInvalidPatternAndKeepsTheFlags() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            RegexEditorDialog dialog = new RegexEditorDialog(shell, new IdFormatter(), new CollectionHistory("shop.items", true));
            dialog.setInitialValue(new BsonRegularExpression("a+", "i"));
            // Without blocking, open returns at once, so the test can work the dialog from this
            // thread.
            dialog.setBlockOnOpen(false);
            dialog.open();
            assertEquals("a+", dialog.patternText.getText());

            dialog.patternText.setText("(unclosed");
            // The timer is set up before okPressed, which shows the parse error modally and
            // returns only after the timer has closed it.
            AtomicBoolean errorShown = closeWhenShown(display, "Parse Error");
            dialog.okPressed();
            assertTrue(errorShown.get());
            // A refused pattern leaves no result and keeps the dialog open, so the pattern can be
            // corrected.
            assertNull(dialog.getResult());
            assertFalse(dialog.getShell().isDisposed());

            dialog.patternText.setText("b*");
            dialog.okPressed();
            // The i flag from the initial value is kept with the new pattern.
            assertEquals(new BsonRegularExpression("b*", "i"), dialog.getResult());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void objectIdAndDateValidatorsReadValidTextAndExplainInvalidText() {
        Validator objectIds = new ObjectIdValidator();
        ObjectId id = new ObjectId("5f1d7c2e9b1e8a3d4c2b1a0f");
        // Spaces around the hex text are trimmed before parsing.
        assertEquals(id, objectIds.validate(" 5f1d7c2e9b1e8a3d4c2b1a0f ").getValue());
        assertEquals("5f1d7c2e9b1e8a3d4c2b1a0f", objectIds.format(id));
        // A text one digit short is refused with a message that states the required length.
        Validator.Result badId = objectIds.validate("5f1d7c2e9b1e8a3d4c2b1a0");
        assertNull(badId.getValue());
        assertEquals("An ObjectId is 24 hexadecimal digits", badId.getErrorMessage());

        Validator dates = new DateValidator();
        Date date = new Date(1706702400000L);
        // UTC text and text with an offset parse to the same instant, and format writes that
        // instant back in UTC with a Z suffix.
        assertEquals(date, dates.validate("2024-01-31T12:00:00Z").getValue());
        assertEquals(date, dates.validate("2024-01-31T13:00:00+01:00").getValue());
        assertEquals("2024-01-31T12:00:00Z", dates.format(date));
        Validator.Result badDate = dates.validate("31/01/2024");
        assertNull(badDate.getValue());
        assertEquals("Enter a date as yyyy-MM-ddTHH:mm:ssZ, for example 2024-01-31T12:00:00Z", badDate.getErrorMessage());
    }

    /** Closes the modal shell with this title once it shows, and tells whether it did. */
    private static AtomicBoolean closeWhenShown(Display display, String title) {
        AtomicBoolean shown = new AtomicBoolean();
        // A one-slot array lets the lambda reschedule itself, which a captured local variable
        // could not do.
        Runnable[] check = new Runnable[1];
        long deadline = System.currentTimeMillis() + 10_000;
        check[0] = () -> {
            for (Shell s : display.getShells()) {
                if (title.equals(s.getText())) {
                    shown.set(true);
                    s.close();
                    return;
                }
            }
            // The check runs every 50 ms on the UI thread until the shell shows or ten seconds
            // pass; after that it stops and shown stays false.
            if (System.currentTimeMillis() < deadline) display.timerExec(50, check[0]);
        };
        display.timerExec(50, check[0]);
        return shown;
    }
}
