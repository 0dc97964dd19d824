package t3.eldanex.gui.mapreduce;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.editor.EditorLang;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.ui.StateMap;
import t3.utils.swt.DisplayUtils;

/**
 * An abstract superclass for Parameter Tabs within a job. Parameter tabs can be
 * disabled in order to exclude them from job submission
 *
 */
public abstract class ParametersTab extends ScreenTab {

	protected boolean useInJob = true;
	/** Whether the tab is used in the job when a saved state does not say. */
	protected boolean useInJobByDefault = true;
	protected MapReduceEditor screen;
	protected Button useCheckBox;

	public ParametersTab(MapReduceEditor screen) {
		super(screen.tabFolder);
		this.screen = screen;
		// Only one tab per name is kept; an existing tab with this name is closed and replaced by
		// this one.
		if (screen.tabsByName.containsKey(getTabName())) {
			Logger.error("MapReduceTab: " + getTabName() + ": Opening a new tab while the other still exists");
			((ParametersTab) screen.tabsByName.get(getTabName())).close();
		}
		screen.tabsByName.put(getTabName(), this);
		// Disposal drops the map entry only while it still points at this instance.
		tabItem.addDisposeListener(e -> removeFromMap());
		// Resets the tab text. During the superclass constructor useInJob was still false, so the
		// first title carried " [disabled]".
		setUseInJob(true);
	}

	protected ViewerSettings createEditor(Composite parent) {
		ViewerSettings editor = new ViewerSettings(parent, 0, EditorLang.JAVA_JSON, 6);
		editor.addListener(new ParamsChangeListener(this));
		// Any edit marks the editor as having unsaved changes.
		editor.addListener((ModifyListener) e -> {
			screen.setDirty(true);
		});
		return editor;
	}

	/**
	 * Collects the parameters for this tab, returns a list of errors, and adds each
	 * parameter to the passed output map.
	 * 
	 * @param target
	 *            The target map to put the parameters in
	 * @return A list of errors; should be empty if everything is OK
	 */
	protected abstract List collectParameters(Map target);

	protected void removeFromMap() {
		// The two-argument remove leaves a newer tab with the same name in place.
		if (screen.tabsByName.remove(getTabName(), this)) {
			Logger.debug(getTabName() + " was removed from the map<String, ParametersTab>");
		}
	}

	public void setUseInJob(boolean useInJob) {
		this.useInJob = useInJob;
		// The checkbox is null until addUseCheckbox() has run.
		if (this.useCheckBox != null) {
			this.useCheckBox.setSelection(useInJob);
		}
		tabItem.setText(getTitle());
	}

	public boolean isUseInJob() {
		return useInJob;
	}

	protected Button addUseCheckbox(Composite control, String text) {
		useCheckBox = DisplayUtils.checkbox(control);
		useCheckBox.setText(text);
		useCheckBox.setSelection(this.isUseInJob());
		// Listeners run in this order: toggle, then focus, then the stage switch on selection.
		useCheckBox.addSelectionListener(new ToggleSelectionListener(this));
		useCheckBox.addFocusListener(new ParametersFocusListener(this));
		useCheckBox.addSelectionListener(new ParametersStagesListener(this));
		return useCheckBox;
	}

	public abstract String getTabName();

	@Override
	public String getTitle() {
		// Guards against use after disposal, when the tab name may no longer be available.
		if (isDisposed()) {
			return "(disposed)";
		} else {
			return getTabName() + (isUseInJob() ? "" : " [disabled]");
		}
	}

	protected void saveState(StateMap map) {
		map.putBoolean("useInJob", useInJob);
	}

	protected void restoreState(StateMap map) {
		super.restoreState(map);
		// Old or partial state holds no useInJob entry: the tab's default applies.
		Boolean saved = (Boolean) map.get("useInJob");
		setUseInJob(saved != null ? saved : useInJobByDefault);
	}

}
