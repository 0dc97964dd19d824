/*
 * Wraps a JFace PopupDialog that opens lazily at a fixed location and closes itself when the owner
 * control is disposed. It holds a StyledString that is copied into a StyledText once the dialog
 * area exists. setStyledText can run before open, which only stores the text for createDialogArea,
 * or after, which reapplies the text and resizes. Only the first successful close runs onClose and
 * detaches the dispose listener.
 */
package t3.utils.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A small popup that shows a read-only, styled text next to a control, for example the statistics
 * of a tree node. It does not take the focus; its text can be set before and after it opens, and
 * it grows to fit the text.
 */
public class InfoPopup extends PopupDialog {

    private final Point location;
    private final Control owner;
    private final Runnable onRefresh;
    private final Runnable onClose;
    /**
     * Kept in a field so that close can remove the very listener the constructor added.
     */
    private final Listener ownerDisposed = e -> close();
    private StyledString text = new StyledString();
    private StyledText textWidget;
    private boolean closed;

    /**
     * @param location       The popup's top left corner, in display coordinates.
     * @param parent         The shell the popup belongs to.
     * @param owner          The control the popup tells about; the popup closes with it.
     * @param onRefresh      Run by the Refresh item of the popup's menu; null for no such item.
     * @param onClose        Run once, when the popup has closed, however it was closed.
     * @param showDialogMenu Whether the popup has its menu (Refresh, Move, Resize).
     * @param resizable      Whether the user can resize the popup.
     * @param title          Shown above the text; null for none.
     */
    public InfoPopup(Point location, Shell parent, Control owner, Runnable onRefresh, Runnable onClose,
            boolean showDialogMenu, boolean resizable, String title) {
        // The false flags turn off taking the focus, persisting the size and location, and the
        // persist actions in the menu; the trailing null means no info text.
        super(parent, resizable ? HOVER_SHELLSTYLE | SWT.RESIZE : HOVER_SHELLSTYLE, false, false, false,
                showDialogMenu, false, title, null);
        this.location = location;
        this.owner = owner;
        this.onRefresh = onRefresh;
        this.onClose = onClose;
        owner.addListener(SWT.Dispose, ownerDisposed);
    }

    public void setText(String text) {
        setStyledText(new StyledString(text));
    }

    /** Shows the text, replacing the one shown, and resizes an open popup to fit it. */
    public void setStyledText(StyledString text) {
        this.text = text;
        // The widget exists only between createDialogArea and disposal, so before the popup opens
        // the text is only stored.
        if (textWidget != null && !textWidget.isDisposed()) {
            applyText();
            // Sizes the shell to its preferred size for the new text, so it shrinks as well as
            // grows.
            getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
        }
    }

    /** Opens the popup the first time it is made visible. */
    public void setVisible(boolean visible) {
        // No shell means the popup has never opened or has been closed; the closed flag stops a
        // closed popup from reopening.
        if (getShell() == null) {
            if (visible && !closed) {
                open();
            }
        } else {
            getShell().setVisible(visible);
        }
    }

    /** Whether the popup has been closed. */
    public boolean isDisposed() {
        return closed;
    }

    @Override
    public boolean close() {
        boolean result = super.close();
        // super.close can return false, and close can run twice (called directly, then again when
        // the owner is disposed), so the flag keeps onClose to a single run.
        if (result && !closed) {
            closed = true;
            // Removing a listener from a disposed widget throws, so this check matters when the
            // close comes from the owner's disposal.
            if (!owner.isDisposed()) {
                owner.removeListener(SWT.Dispose, ownerDisposed);
            }
            onClose.run();
        }
        return result;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        textWidget = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(textWidget);
        applyText();
        return textWidget;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        // Ignores the computed size and always puts the top left corner at the constructor's
        // point.
        return location;
    }

    @Override
    protected void fillDialogMenu(IMenuManager dialogMenu) {
        // The Refresh action and its separator come before the inherited menu items.
        if (onRefresh != null) {
            dialogMenu.add(new Action("Refresh") {
                @Override
                public void run() {
                    onRefresh.run();
                }
            });
            dialogMenu.add(new Separator());
        }
        super.fillDialogMenu(dialogMenu);
    }

    private void applyText() {
        textWidget.setText(text.getString());
        textWidget.setStyleRanges(text.getStyleRanges());
    }
}
