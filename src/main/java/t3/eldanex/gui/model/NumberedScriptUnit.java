package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class NumberedScriptUnit implements DisplayItem {

	// Field names are looked up by ScriptJob.registerConverters.
	private ScriptUnit aiJ;
	/**
	 * Display number only. setNumber does not change the unit's own unit number.
	 */
	private int amd;
	private CTabItem ame;

	public NumberedScriptUnit(int number, ScriptUnit unit) {
		this.amd = number;
		this.aiJ = unit;
	}

	@Override
	public String getLabelText() {
		return aiJ.getLabel().describe();
	}
	@Override
	public StyledString getStyledLabel() {
		return aiJ.getLabel().describeStyled();
	}
	/**
	 * Returns an empty string when there is no target. An invalid target gives its stored path,
	 * which may be empty; otherwise the target's description is returned.
	 */
	@Override
	public String getTargetFilePath() {
		if (aiJ.getTarget() == null) {
			return "";
		}
		if (!aiJ.getTarget().isValid()) {
			return aiJ.getTarget().getInvalidPath();
		}
		return aiJ.getTarget().describe();
	}

	@Override
	public String getTooltip() {
		return aiJ.getLabel().describe();
	}

	public int getNumber() {
		return amd;
	}
	public CTabItem getTabItem() {
		return ame;
	}

	public void setNumber(int number) {
		this.amd = number;
	}

	public void setTabItem(final CTabItem tabItem) {
		this.ame = tabItem;
	}

	public ScriptUnit getUnit() {
		return aiJ;
	}
}
