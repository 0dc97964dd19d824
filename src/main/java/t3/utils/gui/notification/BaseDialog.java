/*
 * Base for the notification popups: a borderless tool window whose contents come from
 * createContents, which builds one content composite, runs prepareContent, fillContent and
 * finishContent in that order for subclasses, then paints a one-pixel border around it. A subclass
 * must set size before the shell is created, because getInitialSize and repositionShell both read
 * it. repositionShell pins the shell to the parent's bottom-right corner, inset by a margin scaled
 * to the display. close disposes the hand cursor before closing the window.
 */
package t3.utils.gui.notification;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.AppWindow;
import t3.utils.swt.ControlFactory;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.ImageCache;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

class BaseDialog extends Window {
	
	/**
	 * Pixel size of the popup; stays null until a subclass sets it.
	 */
	protected Point size;
	/**
	 * Margin in unscaled units; repositionShell multiplies it by the display scale factors.
	 */
	protected final int margin = 25;
	protected ContentComposite content;
	/**
	 * Created with each dialog and disposed in close; shown while the pointer is over the close
	 * toolbar.
	 */
	protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	/**
	 * BaseDialog never runs this itself; ToastDialog.close runs it.
	 */
	protected Runnable closeCallback;
	/**
	 * Chosen once, at construction, from the theme active then: grey 125 on dark themes,
	 * near-black 36 on light ones.
	 */
	protected Color borderColor =
			ThemeManager.INSTANCE.isDarkTheme() ? ColorUtil.getColor(125, 125, 125) :  ColorUtil.getColor(36, 36, 36);
	
	BaseDialog(final Shell parent) {
		super(parent);
		setShellStyle(SWT.NO_TRIM | SWT.TOOL);
	}
	
	@Override
	protected void configureShell(final Shell shell) {
		// The vertical FillLayout makes the single content composite fill the whole shell.
		shell.setLayout(new FillLayout(SWT.VERTICAL));
	}
	
	@Override
	protected Point getInitialSize() {
		// Uses size as width and height hints, so size must be set before the shell is created.
		return getShell().computeSize(size.x, size.y, true);
	}
	
	@Override
    public Control createContents(Composite parent) {
        return createContentArea(parent);
    }
	
    public Composite createContentArea(final Composite parent) {
        content = new ContentComposite(parent, SWT.NONE);
        content.setBackground(getBackgroundColor());
        // The one-pixel margins leave room for the border painted below, so children do not cover
        // it.
        content.setLayout(GridLayoutBuilder.create().margins(1, 1).spacing(0, 0).numColumns(1).build());
        content.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // A click on empty popup space gives focus back to AppWindow's shell.
        content.addListener(SWT.MouseUp, e -> AppWindow.getShell().forceFocus());
        
        prepareContent(content);
        fillContent(content);
        finishContent(content);
        
        // The paint listener redraws the border on every repaint, after all children exist.
        this.content.addPaintListener(e -> DisplayUtils.drawBorder(e.gc, this.content, this.borderColor));
        
        return this.content;
    }

	protected Color getBackgroundColor() {
		final Color base = Theme.getColorOrDefault(
				"primary-background", ColorUtil.getColor(247, 247, 247));
		// Dark themes darken each channel by 16, so the fallback 247,247,247 becomes 231,231,231.
		// Light themes keep the base color.
		final int offset = ThemeManager.INSTANCE.isDarkTheme() ? -16 : 0;
		return ColorUtil.createColor(
				base.getRed() + offset, base.getGreen() + offset, base.getBlue() + offset);
	}
	
	protected void prepareContent(final Composite content) {
	}
	
	protected void fillContent(final Composite content) {
	}
	
	protected void finishContent(final Composite content) {
	}
	
	/**
	 * Adds a toolbar with one push item whose selection calls close(), so subclass overrides of
	 * close run. The item is returned so the caller can restyle its toolbar.
	 */
	protected ToolItem addCloseButton(final Composite parent, final String tip) {
	    final ToolBar toolbar = (ToolBar)ControlFactory.TOOLBAR.create(parent);
	    toolbar.setLayoutData(GridDataBuilder.create().grab(false, true).build());

        final ToolItem closeItem = new ToolItem(toolbar, SWT.PUSH);
        final Image closeImg = ImageCache.getImage(
                ThemeManager.INSTANCE.getIconPath() + "Close.png");
        closeItem.setImage(closeImg);
        closeItem.setToolTipText(tip);
        closeItem.addListener(SWT.Selection, e -> close());
        toolbar.addListener(SWT.MouseEnter, e -> toolbar.setCursor(handCursor));
        return closeItem;
	}
	
	public void setCloseCallback(final Runnable callback) {
		this.closeCallback = callback;
	}

	/**
	 * Example at scale 1: parent x=100 and width=1000 with size.x=356 give x = 100+1000-356-25 =
	 * 719. y is found the same way from the height.
	 */
	protected void repositionShell() {
		final Rectangle bounds = getParentShell().getBounds();
		
		getShell().setLocation(bounds.x + bounds.width - size.x - 
				(int)Math.round(DisplayUtils.getScaleX() * margin),
				bounds.y + bounds.height - size.y - 
				(int)Math.round(DisplayUtils.getScaleY() * margin));

	}
	
	@Override
	public boolean close() {
		// The cursor is disposed before the window closes.
		handCursor.dispose();
		return super.close();
	}
}
