/*
 * Cell label provider that paints a fixed icon followed by a fixed text for LabelledItem rows,
 * centred vertically in the cell, and paints nothing for any other element.
 */
package t3.m.c.sharing;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

class ImageTextLabelProvider extends DelegatingStyledCellLabelProvider {

	final LabelOwner owner;
	final Image icon;
	final String label;

	ImageTextLabelProvider(LabelOwner owner, IStyledLabelProvider labelProvider, Image icon, String label) {
		super(labelProvider);
		this.owner = owner;
		this.icon = icon;
		this.label = label;
	}

	@Override
	protected void paint(Event event, Object element) {
		if (element instanceof LabelledItem == false) {
			return;
		}

		// Calculate vertical alignment
		Rectangle bounds = icon.getBounds();
		// Example: a 24-pixel row with a 16-pixel icon gives an offset of 4; max keeps the offset
		// at 0 when the icon is taller than the row.
		int y = Math.max(0, (event.height - bounds.height) / 2);

		event.gc.drawImage(icon, event.x, event.y + y);
		// The text starts one pixel right of the icon and uses the same top offset.
		event.gc.drawText(label, event.x + bounds.width + 1, event.y + y);
	}
}
