/*
 * Checks IndexHintComposite in a plain shell against a fixed list of index names. A name hint is
 * accepted only if it is in that list. A $natural document passes through unchanged. An index spec
 * typed into the editor is read back even when a comment line follows it.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class IndexHintCompositeTest {

    @Test
    void hintsFromIndexNameScanAndSpecWithComments() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            // The supplied list, _id_ and name_1, is what name hints are checked against, so
            // "missing" below is rejected.
            IndexHintComposite hint = IndexHintComposite.create(shell, SWT.NONE, () -> List.of("_id_", "name_1"), () -> { });

            hint.setHint(new BsonString("name_1"));
            assertEquals(Optional.of(new BsonString("name_1")), hint.getHint());
            assertThrows(InvalidHintException.class, () -> hint.setHint(new BsonString("missing")));

            hint.setHint(new BsonDocument("$natural", new BsonInt32(-1)));
            assertEquals(Optional.of(new BsonDocument("$natural", new BsonInt32(-1))), hint.getHint());

            hint.setHint(new BsonDocument("name", new BsonInt32(1)));
            // The spec is typed into the editor followed by a // line. getHint must ignore that
            // line and return the same document.
            hint.indexSpecEditor.setText("{ \"name\": 1 }\n// the last line is a comment");
            assertEquals(Optional.of(new BsonDocument("name", new BsonInt32(1))), hint.getHint());
            // No error is reported, whether the error comes back as null or as an empty string.
            assertTrue(hint.getHintError() == null || hint.getHintError().isEmpty());
        } finally {
            shell.dispose();
        }
    }
}
