/*
 * Wraps a ScriptUnit with a changeable display number and an editor tab, and adapts it to
 * DisplayItem. Label, tooltip and target text all come from the unit's display name and target.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class NumberedScriptUnit implements DisplayItem {

	// Field names are looked up by ScriptJob.registerConverters.
	private ScriptUnit unit;
	private int number;
	/**
	 * Null until setTabItem is called.
	 */
	private CTabItem tabItem;

	public NumberedScriptUnit(int number, ScriptUnit unit) {
		this.number = number;
		this.unit = unit;
	}

	@Override
	public String getLabelText() {
		return unit.getLabel().describe();
	}
	@Override
	public StyledString getStyledLabel() {
		return unit.getLabel().describeStyled();
	}
	@Override
	public String getTargetFilePath() {
		// No target yields an empty path, and an invalid target shows the path it recorded as
		// invalid instead of the container description.
		if (unit.getTarget() == null) {
			return "";
		}
		if (!unit.getTarget().isValid()) {
			return unit.getTarget().getInvalidPath();
		}
		return unit.getTarget().describe();
	}

	@Override
	public String getTooltip() {
		return unit.getLabel().describe();
	}

	public int getNumber() {
		return number;
	}
	public CTabItem getTabItem() {
		return tabItem;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setTabItem(final CTabItem tabItem) {
		this.tabItem = tabItem;
	}

	public ScriptUnit getUnit() {
		return unit;
	}
}
