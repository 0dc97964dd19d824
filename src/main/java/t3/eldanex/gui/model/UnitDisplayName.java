/*
 * Builds a unit's display name from its export source as root, parent and child joined by " > ",
 * in plain and styled forms. Names and styles are read from the source on every call, so the text
 * follows the source's current values.
 */
package t3.eldanex.gui.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import eldanex.gui.StyleUtils;
import t3.utils.export.DisplayName;
import t3.utils.export.items.ExportSource;

public class UnitDisplayName implements DisplayName {

	// Field name is looked up by ScriptJob.registerConverters.
	private final ExportSource source;

	public UnitDisplayName(final ExportSource source) {
		this.source = source;
	}

	@Override
	public String describe() {
		final StringBuilder displayName = new StringBuilder(getRootName());
		// The child appears only under a non-blank parent: root R, parent P and child C give "R >
		// P > C", while a blank parent gives just "R" even when C is set.
		if (StringUtils.isNotBlank(getParentName())) {
			displayName.append(" > ").append(getParentName());
			if (StringUtils.isNotBlank(getChildName())) {
				displayName.append(" > ").append(getChildName());
			}
		}
		return displayName.toString();
	}

	@Override
	public StyledString describeStyled() {
		// The root stays unstyled; parent and child take the style names the source supplies,
		// applied through StyleUtils.
		StyledString displayName = new StyledString(getRootName());
		if (StringUtils.isNotBlank(getParentName())) {
			displayName.append(" > ").append(StyleUtils.styled(getParentName(), getParentStyle()));
			if (StringUtils.isNotBlank(getChildName())) {
				displayName.append(" > ").append(StyleUtils.styled(getChildName(), getChildStyle()));
			}
		}
		return displayName;
	}

	@Override
	public String getParentName() {
		return source.getParentName();
	}

	@Override
	public String getChildName() {
		return source.getChildName();
	}

	@Override
	public String getParentStyle() {
		return source.getParentStyle();
	}

	@Override
	public String getChildStyle() {
		return source.getChildStyle();
	}

	@Override
	public String getRootName() {
		return source.getRootName();
	}
}
