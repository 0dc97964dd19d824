/*
 * Keeps an insertion-ordered map from UUID to NotificationData and rebuilds the whole row grid
 * from it on every change. Before open the rows composite does not exist, so added data is only
 * stored and is drawn when fillContent runs. After open, every change disposes and recreates the
 * rows, resizes and moves the shell, and runs the relayout callback given by the creator. Closing,
 * by the last Dismiss or by disposal of the parent shell, runs closeCallback before the base
 * close.
 */
package t3.utils.gui.notification;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.FontUtils;
import t3.utils.gui.PreferenceKeys;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * The notifications shown over a parent shell, stacked in its bottom-right corner, one row per
 * UUID: the level's icon, the title, the message (its links open in the browser) and Dismiss. The
 * dialog grows with each notification added and closes when the last is dismissed. Once it has
 * opened it runs its callback, so the caller can note the notification as seen.
 */
class StackableDialog extends BaseDialog {

    /**
     * The LinkedHashMap keeps rows in first-added order; putting an existing UUID again replaces
     * its data but keeps its place.
     */
    private final Map<UUID, NotificationData> notifications = new LinkedHashMap<>();
    private final Runnable relayout;
    private final Runnable requestLatest;
    private Composite rows;

    StackableDialog(final Shell parent, final NotificationData data, final UUID uuid, final Runnable relayout,
            final Runnable requestLatest) {
        super(parent);
        this.notifications.put(uuid, data);
        this.relayout = relayout;
        this.requestLatest = requestLatest;
        // The starting size scales a 356 by 84 base by the display scale, e.g. 534 by 126 at 150%;
        // fillRows later keeps this width and recomputes only the height.
        this.size = new Point((int) Math.round(356 * DisplayUtils.getScaleX()), (int) Math.round(84 * DisplayUtils.getScaleY()));
    }

    Map<UUID, NotificationData> getNotifications() {
        return notifications;
    }

    /** Shows one more notification, or the new data of one already shown under that UUID. */
    void addNotification(final NotificationData data, final UUID uuid) {
        notifications.put(uuid, data);
        fillRows();
    }

    @Override
    protected void fillContent(final Composite content) {
        rows = new HolderComposite(content, SWT.NONE);
        rows.setBackground(getBackgroundColor());
        rows.setLayout(GridLayoutBuilder.create().margins(15, 8).spacing(10, 8).numColumns(3).build());
        rows.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        fillRows();
    }

    private void fillRows() {
        if (rows == null || rows.isDisposed()) {
            return;
        }
        // Rebuilding from scratch is what makes a dismissed or replaced notification disappear.
        // Each notification adds six controls to the three-column grid, so two notifications give
        // twelve children in four grid rows.
        for (Control row : rows.getChildren()) {
            row.dispose();
        }
        notifications.forEach((uuid, data) -> {
            Label icon = new Label(rows, SWT.NONE);
            icon.setImage(data.getLevel().getIcon());
            Label title = new Label(rows, SWT.WRAP);
            title.setText(data.getTitle());
            title.setFont(FontUtils.getFont(PreferenceKeys.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
            title.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            Link dismiss = new Link(rows, SWT.NONE);
            dismiss.setText("<a>Dismiss</a>");
            dismiss.addListener(SWT.Selection, e -> dismiss(uuid));
            // An empty filler under the icon, so the message starts in the second column and,
            // spanning two, fills the rest of the row.
            new Label(rows, SWT.NONE);
            Link message = new Link(rows, SWT.WRAP);
            message.setText(data.getMessage());
            message.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
            message.addSelectionListener(new LinkOpenListener(this));
        });
        for (Control control : rows.getChildren()) {
            control.setBackground(rows.getBackground());
        }
        // Before open there is no shell, so only the controls are built; afterwards the height is
        // recomputed for the fixed width and the shell is placed again before relayout runs.
        if (getShell() != null) {
            size = getShell().computeSize(size.x, SWT.DEFAULT, true);
            getShell().setSize(size);
            getShell().layout(true, true);
            repositionShell();
            relayout.run();
        }
    }

    private void dismiss(final UUID uuid) {
        notifications.remove(uuid);
        if (notifications.isEmpty()) {
            close();
        } else {
            fillRows();
        }
    }

    @Override
    public int open() {
        final int rc = super.open();
        // Ties the dialog's life to its parent shell: disposing the parent closes the dialog even
        // while notifications are still listed.
        getParentShell().addDisposeListener(e -> close());
        // Called again here because the shell now exists, so the size and position steps in
        // fillRows take effect.
        fillRows();
        if (requestLatest != null) {
            requestLatest.run();
        }
        return rc;
    }

    @Override
    public boolean close() {
        if (closeCallback != null) {
            closeCallback.run();
        }
        return super.close();
    }
}
