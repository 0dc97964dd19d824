/*
 * Static helpers over JFace MessageDialog and ErrorDialog for errors, information and questions.
 * Several methods are plain aliases of others, so each behaviour has one body. The question
 * methods with a key all lead to the keyed openMessage, which keeps "do not show again" answers in
 * a java.util.prefs node for this package; a remembered answer is returned at once, without
 * opening a dialog. All methods that open a dialog block until it closes, apart from the async
 * showError.
 */
package t3.utils.gui.dialogs;

import java.util.prefs.Preferences;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Error, information and question dialogs over JFace MessageDialog and ErrorDialog. The int kind
 * passed to the question methods is a MessageDialog kind (MessageDialog.WARNING, ...), and they
 * return the index of the button chosen.
 */
public final class ErrorDialogs {

    /** Answers remembered by the "do not show again" box, by dialog key. */
    private static final Preferences REMEMBERED = Preferences.userNodeForPackage(ErrorDialogs.class);

    private ErrorDialogs() {
    }

    public static void showError(Shell shell, String title, String message) {
        // Opens a modal error box and returns once it is closed.
        MessageDialog.openError(shell, title, message);
    }

    /**
     * With async true the dialog is opened later on the shell's UI thread and this returns at
     * once; otherwise it opens now and waits.
     */
    public static void showError(Shell shell, String title, String message, boolean async) {
        if (async) {
            // asyncExec queues the call on the display's UI thread and returns at once, so a
            // caller on another thread can report an error without blocking.
            shell.getDisplay().asyncExec(() -> showError(shell, title, message));
        } else {
            showError(shell, title, message);
        }
    }

    /**
     * Shows the message with the error as the reason and its stack trace under Details.
     */
    public static void showError(Shell shell, String title, String message, Throwable error) {
        // The status message is the error's toString, and the error itself is attached to the
        // status.
        MultiStatus status = new MultiStatus(ErrorDialogs.class, 0, error.toString(), error);
        // The trace is split on any line break, so each frame is its own child status and Details
        // shows one row per frame; tabs become four spaces there.
        for (String line : ExceptionUtils.getStackTrace(error).split("\\R")) {
            status.add(new Status(IStatus.ERROR, ErrorDialogs.class, line.replace("\t", "    ")));
        }
        ErrorDialog.openError(shell, title, message, status);
    }

    /**
     * Alias of showError with a throwable.
     */
    public static void show(Shell shell, String title, String message, Throwable error) {
        showError(shell, title, message, error);
    }

    /**
     * Alias of the three-argument showError.
     */
    public static void openError(Shell shell, String title, String message) {
        showError(shell, title, message);
    }

    public static void showInfo(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    /** A plain message, without an icon. */
    public static void showMessage(Shell shell, String title, String message) {
        // Kind NONE shows no image; the only button is OK, the default.
        new MessageDialog(shell, title, null, message, MessageDialog.NONE, 0, IDialogConstants.OK_LABEL).open();
    }

    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }

    /** True when the button labelled {@code button} is chosen rather than Cancel. */
    public static boolean askConfirm(Shell shell, String title, String message, String button) {
        // The named button is index 0 and Cancel index 1, so open returns 0 only for the named
        // button; Cancel or closing gives false.
        return new MessageDialog(shell, title, null, message, MessageDialog.QUESTION, 0, button,
                IDialogConstants.CANCEL_LABEL).open() == 0;
    }

    /** Closing the dialog without a button returns -1. */
    public static int openMessage(Shell shell, String title, String message, int kind, String[] buttons,
            int defaultIndex) {
        // The kind chooses the image, and defaultIndex the button that Enter presses.
        return new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons).open();
    }

    /**
     * Adds a "do not show again" box. When it is ticked, the chosen button is remembered under
     * {@code key} and later calls return it without showing the dialog; the cancel button is never
     * remembered. Closing the dialog without a button returns {@code cancelIndex}.
     */
    public static int openMessage(Shell shell, String title, String message, int kind, String key,
            String[] buttons, int defaultIndex, int cancelIndex) {
        // With nothing stored under the key, getInt gives -1, which the range check treats as no
        // answer.
        int remembered = REMEMBERED.getInt(key, -1);
        // A stored index outside the current buttons is ignored, so with two buttons a stored 2
        // shows the dialog again.
        if (remembered >= 0 && remembered < buttons.length) {
            return remembered;
        }
        // A one-element array lets the listener lambda change the value, which a plain local
        // variable could not.
        boolean[] dontShowAgain = new boolean[1];
        MessageDialog dialog = new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons) {
            @Override
            protected Control createCustomArea(Composite parent) {
                Button toggle = new Button(parent, SWT.CHECK);
                toggle.setText("Do not show this message again");
                // The box's state is copied at each click, since the box is disposed once the
                // dialog closes.
                toggle.addListener(SWT.Selection, e -> dontShowAgain[0] = toggle.getSelection());
                return toggle;
            }
        };
        int result = dialog.open();
        // MessageDialog returns SWT.DEFAULT (-1) when closed without a button; that is mapped to
        // cancelIndex and never remembered.
        if (result == SWT.DEFAULT) {
            return cancelIndex;
        }
        // Cancel is never remembered, even with the box ticked, so a cancel does not silence the
        // question for good.
        if (dontShowAgain[0] && result != cancelIndex) {
            // Stored in the user preference node, so the answer outlives this run of the program.
            REMEMBERED.putInt(key, result);
        }
        return result;
    }

    public static int openDialog(Shell shell, String title, String message, int kind, String key,
            String[] buttons, int defaultIndex, int cancelIndex) {
        // Alias of the keyed openMessage.
        return openMessage(shell, title, message, kind, key, buttons, defaultIndex, cancelIndex);
    }

    public static int askConfirmWithButtons(Shell shell, String title, String message, int kind, String key,
            String[] buttons, int defaultIndex, int cancelIndex) {
        // Alias of the keyed openMessage.
        return openMessage(shell, title, message, kind, key, buttons, defaultIndex, cancelIndex);
    }

    public static int showQuestion(Shell shell, String title, String message, int kind, String key,
            String[] buttons, int defaultIndex, int cancelIndex) {
        // Alias of the keyed openMessage.
        return openMessage(shell, title, message, kind, key, buttons, defaultIndex, cancelIndex);
    }
}
