/*
 * Each click flips the editor's retain-tabs flag, swaps the toggle icon to match, stores the new
 * value in the preferences and notifies the editor's listeners.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.EditorStage;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.prefs.Preferences;

/**
 * Listener of the toggle button for retaining or closing tabs in the main screen.
 */
class RetainTabsSelectionListener extends SelectionAdapter {

	final MapReduceEditor editor;

	RetainTabsSelectionListener(MapReduceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		editor.activeStage = EditorStage.TOP_LEVEL_TAB;
		editor.retainTabs = !editor.retainTabs;
		// The icon is picked after the flip, so it always shows the state just set.
		editor.retainTabsItem.setImage(IconLoader.getImage(
				editor.retainTabs ? ButtonKind.RetainTabsToggled : ButtonKind.RetainTabs));
		// The setter is followed at once by save(), so the stored setting matches the flag.
		Preferences.getInstance().setRetainTabs(editor.retainTabs);
		Preferences.getInstance().save();
		editor.notifyChanged();
	}
}
