/*
 * Row contract read by the viewer label providers: plain and styled label, target path and
 * tooltip.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;

public interface DisplayItem {
	String getLabelText();

	String getTargetFilePath();

	String getTooltip();

	StyledString getStyledLabel();
}
