/*
 * JFace label provider for the explorer tree that turns nodes into text, icons, fonts and colors.
 * Connection entries get a shortened name with their size in parentheses, plus a leading asterisk
 * when pinned. Connection items with an accent color get their icon replaced by a color swatch
 * under the kind's overlay. Container nodes use the dialog title font, and disabled nodes are
 * grayed in both icon and text.
 */
package app.explorer.tree;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.connections.ConnectionEntry;
import t3.utils.gui.FontUtils;
import t3.utils.gui.ImageComposer;
import t3.utils.gui.PreferenceKeys;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.ImageUtils;

public class TreeLabelProvider extends ColumnLabelProvider {

	private static final int MAX_NAME_LENGTH = 30;
	private static final int MAX_SUBTITLE_LENGTH = 40;

	@Override
	public String getText(Object element) {
		if (element instanceof TreeNode) {
			TreeNode node = (TreeNode) element;
			String text =  node.getName();
			if (element instanceof ConnectionEntry) {
				ConnectionEntry entry = (ConnectionEntry) element;
				// e.g. name "Prod" with size "12 MB" becomes "*Prod (12 MB)" when pinned; the size
				// is abbreviated to at most 40 characters.
				text = truncateLabel(text) + " (" + StringUtils.abbreviate(entry.getSize(), MAX_SUBTITLE_LENGTH) + ")";
				if (entry.isPinned()) {
					text = "*"+text;
				}
			}
			return text;
		}
		return super.getText(element);
	}
	
	private static String truncateLabel(String text) {
		if (text.length() <= MAX_NAME_LENGTH) {
			return text;
		}

		// Keeps 29 characters and adds an ellipsis, so the result is exactly 30 long, e.g. a
		// 35-character name becomes its first 29 characters plus "…".
		return text.substring(0, MAX_NAME_LENGTH - 1) + "\u2026";
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof TreeNode) {
			TreeNode node = (TreeNode) element;
			ButtonKind kind = ((TreeNode) element).getIcon();
			Image image = IconLoader.load(kind);
			if (element instanceof ConnectionItem) {
				ConnectionItem connectionItem = (ConnectionItem) element;
				Color primary = connectionItem.getColorScheme().getAccent();
				Color accent = null;
				if (primary != null) {
					// Only done when the scheme has an accent color; otherwise the plain icon is
					// kept.
					image = ImageComposer.compose(ImageComposer.swatch(primary, 20, 16), IconLoader.getOverlay(kind));
				}
			}
			return node.isDisabled() ? ImageUtils.grayscale(image) : image;
		}
		return ImageUtils.grayscale(super.getImage(element));
	}

	@Override
	public Font getFont(Object element) {
		if (element instanceof NodeContainer) {
			return FontUtils.getFont(PreferenceKeys.DIALOG_TITLE_MAIN_FONT, DisplayUtils.getDisplay());
		}
		return super.getFont(element);
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof TreeNode) {
			return ((TreeNode) element).isDisabled() ? Theme.getColor("text-table-disabled",
				Display.getDefault().getSystemColor(SWT.COLOR_GRAY)) : null;
		}
		return null;
	}

}
