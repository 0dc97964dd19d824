/*
 * Builds a preferences page that, on request, moves the stored passwords' master key under a
 * freshly made runtime key. createContents lays out an explanation and a start button. The button
 * calls askToReencrypt, which adds a confirmation part below it. That part's Re-encrypt button
 * calls reencrypt, which runs the rotation, installs the new key and replaces the question with
 * the outcome. The confirmation field is the state these share: it is set when the part is made
 * and reset by clearFields, and it keeps a second question from being added. createContents must
 * have run before refreshView or closeDialog, since both go through content.
 */
package t3.utils.gui.preferences.widgets;

import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.secure.store.CryptoHelper;
import t3.utils.ai.CryptoEngine;
import t3.utils.gui.license.SectionPage;

/**
 * The Security page: re-encrypts the stored passwords. They are encrypted with the master key kept
 * in c.db, which is itself encrypted with the runtime key of {@link CryptoEngine}; re-encrypting
 * puts the master key under a new, random runtime key, kept in the data folder. The page asks
 * first, in a part of its own that Cancel takes away.
 */
public class SecurityPanel extends SectionPage {

    /** Moves the stored master key from the first engine's runtime key to the second's. */
    private final TwoArgAction reencryption = CryptoHelper::rotateKeys;
    /**
     * The question part under the start button, or null while none is shown; askToReencrypt checks
     * it, and reencrypt reuses it for the outcome.
     */
    private Composite confirmation;

    public SecurityPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        // The content field is assigned here, and refreshView and closeDialog both go through it.
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout());
        Label info = new Label(content, SWT.WRAP);
        info.setText("Saved connection passwords are encrypted with a key kept in c.db, in the data folder, "
                + "which is encrypted in turn with a key of this user. Re-encrypting puts it under a new, random "
                + "key, kept in runtime.key beside it: c.db alone no longer opens the passwords.");
        // The width hint gives the wrapping label a preferred width of 400 pixels, so its text
        // wraps there instead of being measured as one long line.
        GridData wide = new GridData(SWT.FILL, SWT.TOP, true, false);
        wide.widthHint = 400;
        info.setLayoutData(wide);
        addSearchEntry(() -> new Pair<>("re-encrypt stored passwords", info));
        Button start = new Button(content, SWT.PUSH);
        start.setText("Re-encrypt Stored Passwords...");
        start.addListener(SWT.Selection, e -> askToReencrypt());
    }

    /** Shows the question, once, with Re-encrypt and Cancel. */
    private void askToReencrypt() {
        if (confirmation != null) {
            return;
        }
        // The part is a child of content, whose one-column layout puts it below the start button.
        // Its two columns set the two buttons side by side under the question, which spans both.
        confirmation = new Composite(content, SWT.NONE);
        confirmation.setLayout(new GridLayout(2, false));
        Label question = new Label(confirmation, SWT.WRAP);
        question.setText("Re-encrypt the stored passwords with a new key now?");
        question.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Button run = new Button(confirmation, SWT.PUSH);
        run.setText("Re-encrypt");
        run.addListener(SWT.Selection, e -> reencrypt());
        Button cancel = new Button(confirmation, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addSelectionListener(new DisposePanelListener(this, confirmation));
        // Lays out again with all descendants marked changed, so the new part gets its size and
        // place.
        refreshView();
    }

    /**
     * Re-encrypts the stored passwords and tells how it went; after it, the question's part offers
     * to close the Preferences or only itself.
     */
    void reencrypt() {
        // The current engine is captured before the new one is made, so the undo step below has
        // both.
        CryptoEngine current = CryptoEngine.getInstance();
        CryptoEngine next = CryptoEngine.createNext();
        String outcome;
        try {
            // The rotation runs before install, so if it fails nothing new is kept and the current
            // runtime key still opens the master key.
            reencryption.apply(current, next);
            try {
                next.install();
            } catch (IOException e) {
                // the new key could not be kept: the master key goes back under the current one
                reencryption.apply(next, current);
                // Rethrown after the master key is moved back, so the outer catch reports the
                // install failure.
                throw e;
            }
            outcome = "The stored passwords are re-encrypted with a new key.";
        } catch (Exception e) {
            // Any failure, from either rotation or from install, ends here: it is logged and its
            // message becomes the outcome, so no exception leaves the page.
            Logger.error(e, "Re-encrypting the stored passwords failed");
            outcome = "Re-encrypting failed: " + e.getMessage();
        }
        // The question's widgets are disposed and the same part is reused, so its two-column
        // layout now holds the outcome and two buttons. This step relies on confirmation being set
        // already.
        for (Control control : confirmation.getChildren()) {
            control.dispose();
        }
        Label done = new Label(confirmation, SWT.WRAP);
        done.setText(outcome);
        done.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Button close = new Button(confirmation, SWT.PUSH);
        close.setText("Close Preferences");
        close.addSelectionListener(new CloseSelectListener(this));
        Button dismiss = new Button(confirmation, SWT.PUSH);
        dismiss.setText("OK");
        dismiss.addSelectionListener(new DisposePanelListener(this, confirmation));
        refreshView();
    }

    /** Closes the dialog that holds the page. */
    void closeDialog() {
        content.getShell().close();
    }

    /** Forgets the question's part, which is gone. */
    void clearFields() {
        confirmation = null;
    }

    /** Lays the page out again after its parts changed. */
    void refreshView() {
        content.layout(true, true);
    }
}
