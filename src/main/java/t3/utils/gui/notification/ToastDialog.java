/*
 * Short-lived popup in the parent's bottom-right corner, with an icon, a message link and a
 * dismiss button. open starts a Timer that closes the toast through CloseDialogTask after the
 * feature-flag duration. update replaces the level and text in place and restarts that timer, so
 * repeated toasts extend the same popup. When the same parent has a visible stackable dialog,
 * repositionShell lifts the toast above it. close cancels the timer and runs the close callback,
 * which NotificationManager uses to drop the toast from its list.
 */
package t3.utils.gui.notification;

import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.FeatureFlags;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.gui.FontUtils;
import t3.utils.gui.PreferenceKeys;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.OperatingSystem;

class ToastDialog extends BaseDialog {
	
	/**
	 * Replaced on each restart, because a cancelled java.util.Timer refuses to schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * Read once, at construction; later flag changes do not affect this toast.
	 */
	private final long delayMillis = FeatureFlags.getInstance().getToastDurationMillis();
	protected NotificationLevel level;
	private Label iconLabel;
	private String message;
	private Link messageLink;
	
	ToastDialog(final Shell parent, final NotificationLevel level, final String message) {
		super(parent);
		// 356x84 logical units scaled to the display; at scale 1.5 the toast is 534x126 pixels.
		this.size = new Point(
				(int)Math.round(356 * DisplayUtils.getScaleX()), 
				(int)Math.round(84 * DisplayUtils.getScaleY()));
		this.level = level;
		this.message = message;
	}
	
	@Override
	protected void fillContent(final Composite content) {
	    final HolderComposite holder = new HolderComposite(content, SWT.NONE);
	    holder.setBackground(getBackgroundColor());
        // Three columns: icon, message and close toolbar.
        holder.setLayout(GridLayoutBuilder.create().margins(15, 8).spacing(15, 0).numColumns(3).build());
        holder.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        holder.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());
	    
	    iconLabel = new Label(holder, SWT.NONE);
	    iconLabel.setBackground(holder.getBackground());
	    iconLabel.setLayoutData(GridDataBuilder.create().grab(false, true).build());
	    // getIcon may return null, which leaves the label without an image.
	    iconLabel.setImage(getLevel().getIcon());
		iconLabel.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());

	    messageLink = new Link(holder, SWT.WRAP);
		messageLink.setBackground(holder.getBackground());
	    if (OperatingSystem.isLinux() && !ThemeManager.INSTANCE.isDarkTheme()) {
	    	messageLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
	    }
	    messageLink.setText(message);
	    messageLink.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
	    messageLink.setFont(FontUtils.getFont(PreferenceKeys.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
	    messageLink.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());
        DisplayUtils.styleLink(this.messageLink);

	    final ToolItem closeItem = addCloseButton(holder, "Dismiss");
	    // Gives the close toolbar the holder's background so it does not stand out.
	    closeItem.getParent().setBackground(holder.getBackground());
	}
	
	/**
	 * Needs fillContent to have run, since it uses iconLabel and messageLink. The relayout keeps
	 * the shell's size, so longer text wraps inside the popup.
	 */
	void update(final NotificationLevel level, final String message) {
	    setLevel(level);
	    this.iconLabel.setImage(getLevel().getIcon());
	    this.message = message;
	    this.messageLink.setText(this.message);
	    restartTimer();
	    getShell().layout(true, true);
	}
	
	private void restartTimer() {
        // Cancelling drops the pending close before a new one is scheduled.
        this.timer.cancel();
        this.timer = new Timer();
        this.timer.schedule(new CloseDialogTask(this), this.delayMillis);
	}
	
	@Override
	protected void repositionShell() {
		super.repositionShell();

		final StackableDialog stackable = 
				NotificationManager.INSTANCE.findStackable(getParentShell());
		
		// With no visible stackable dialog, the corner position set by super stays.
		if (stackable == null || !stackable.getShell().isVisible()) {
			return;
		}
		
		final Rectangle bounds = getParentShell().getBounds();
		// Example at scale 1: parent y=0, height=800, size.y=84 and a 200-pixel stackable give y =
		// 800-84-25-200-8 = 483. x is left unchanged.
		getShell().setLocation(getShell().getLocation().x, 
				bounds.y + bounds.height - size.y - 
				(int)Math.round(DisplayUtils.getScaleY() * margin) -
				stackable.getShell().getSize().y - 
				(int)Math.round(DisplayUtils.getScaleY() * 8));

	}

	@Override
	public int open() {
		final int rc = super.open();
		
		// Window.OK is 0; the listeners and the timer are set up only when opening succeeded.
		if (rc == 0) { // OK
			
			// Disposing the parent closes the toast, and disposing the toast's shell cancels its
			// timer so a pending task cannot fire afterwards.
			getParentShell().addDisposeListener(e -> this.close());
			getShell().addDisposeListener(e -> timer.cancel());
			timer.schedule(new CloseDialogTask(this), delayMillis);
			
			repositionShell();
		}
		// The parent shell gets focus back whatever open returned.
		getParentShell().forceFocus();
		return rc;
	}
	
	@Override
	public boolean close() {
		// Cancelled first so no pending task fires after closing. The callback runs before
		// super.close, so the manager stops listing the toast first.
		timer.cancel();
		
		if (closeCallback != null) {
			closeCallback.run();
		}
		
		return super.close();
	}
	
	public NotificationLevel getLevel() {
		return this.level;
	}
	
	public void setLevel(final NotificationLevel level) {
	    this.level = level;
	}

}
