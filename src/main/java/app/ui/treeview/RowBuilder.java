/*
 * Fills the owner's container with label rows. Construction disposes every existing child, and
 * each addRow then appends either a bold left label and a wrapping plain right label, or a single
 * indented label spanning both columns when left is null. After every row, the enclosing
 * ScrolledComposite's minimum size is recomputed from the widest left label seen so far. Bold and
 * plain fonts are cached in ScriptHost statics and shared across builders.
 */
package app.ui.treeview;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;

/**
 * Puts the table rows on the container
 */
class RowBuilder extends RowSink {
	/**
	 * Stays -1 until a left label is added, so rows without labels yield a minimum width of -1
	 * plus the scaled 200.
	 */
	private int maxLabelWidth = -1;
	final ScriptHost owner;

	public RowBuilder(ScriptHost owner) {
		this.owner = owner;

		// clear the panel
		Arrays.stream(owner.container.getChildren())
				.forEach((widget) -> widget.dispose())
		;
	}

	@Override
	protected void addRow(String left, String right, String tooltip) {
		GridData data;

		if (left != null) {
			// left side
			Label label = new Label(owner.container, SWT.NONE);
			label.setText(left);
			label.setFont(boldFont(label.getFont()));
			label.setLayoutData(GridDataBuilder.labelData().build());
			label.setToolTipText(tooltip);
			label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

			// expand row
			data = GridDataBuilder.gridData().fill(true, false).build();

			// update maximum width
			maxLabelWidth = Math.max(maxLabelWidth, label.computeSize(-1, -1).x);
		}
		else {
			// Without a left label, the text is indented with a dash and spans both grid columns.
			right = "    - " + right;
			// expand to max width
			data = GridDataBuilder.gridData()
					.fill(true, false)
					.span(2, 1)
					.build();
		}

		// right side
		Label label = new Label(owner.container, SWT.WRAP);
		label.setText(right);
		label.setFont(plainFont(label.getFont()));
		label.setLayoutData(data);
		label.setToolTipText(tooltip);
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		((ScrolledComposite) owner.container.getParent()).setMinSize(maxLabelWidth + DisplayUtils.scaleX(200), owner.container.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		// The minimum width set above is the widest left label plus a scaled 200 and the height is
		// the container's preferred height; the cast requires the container's parent to be a
		// ScrolledComposite, and layout then reflows it.
		owner.container.getParent().layout();
	}

	private Font boldFont(Font prototypeFont) {
		// The font is created once from the first label's font; later prototypes are ignored.
		if (ScriptHost.boldFont != null) {
			return ScriptHost.boldFont;
		}

		FontData[] names = prototypeFont.getFontData();
		// Restyles the FontData returned by getFontData and builds a new Font from it, leaving the
		// prototype font untouched.
		Arrays.stream(names).forEach((fontData) -> fontData.setStyle(SWT.BOLD));

		ScriptHost.boldFont = new Font(prototypeFont.getDevice(), names);
		return ScriptHost.boldFont;
	}

	private Font plainFont(Font prototypeFont) {
		if (ScriptHost.plainFont != null) {
			return ScriptHost.plainFont;
		}

		// Same as boldFont but forces the normal style.
		FontData[] names = prototypeFont.getFontData();
		Arrays.stream(names).forEach((fontData) -> fontData.setStyle(SWT.NORMAL));

		ScriptHost.plainFont = new Font(prototypeFont.getDevice(), names);
		return ScriptHost.plainFont;
	}
}
