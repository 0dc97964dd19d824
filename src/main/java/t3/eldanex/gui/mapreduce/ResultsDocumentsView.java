package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.Feature;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSettings;
import t3.utils.docsview.MenuOptions;
import t3.utils.gui.EditorStage;
import t3.utils.prefs.Preferences;
import t3.utils.query.command.CollectionAccess;

/**
 * Local variant of the {@link DocsView} widget with a reduced context menu and
 * editor context added.
 */
class ResultsDocumentsView extends DocsView {

	final MapReduceEditor editor;

	ResultsDocumentsView(MapReduceEditor editor, Composite mainPanel, DocsViewSettings settings, CollectionAccess dataSource,
			Connection backendClient, Preferences appPreferences, Feature messages) {
		super(mainPanel, settings, dataSource, backendClient, appPreferences, messages);
		this.editor = editor;
	}

	/**
	 * The empty body skips whatever the base view sets up here.
	 */
	@Override
	protected void initDefaults() {}

	@Override
	protected void fillContextMenu(Menu menu, final MenuOptions fields) {

		// copy the menu options, turning off the editing entries
		MenuOptions filtered = new MenuOptions(true);
		// A fresh options object is filled from the caller's, leaving the caller's options
		// untouched. View, copy, export, find, refresh and expand follow the caller; edit, delete
		// and insert are always off.
		filtered.setShowCopy(fields.isShowCopy());
		filtered.setShowCopyValue(fields.isShowCopyValue());
		filtered.setShowCopyDocument(fields.isShowCopyDocument());
		filtered.setShowView(fields.isShowView());
		filtered.setShowExport(fields.isShowExport());
		filtered.setShowFind(fields.isShowFind());
		filtered.setShowRefresh(fields.isShowRefresh());
		filtered.setShowExpand(fields.isShowExpand());
		filtered.setShowEdit(false);
		filtered.setShowDelete(false);
		filtered.setShowInsert(false);
		super.fillContextMenu(menu, filtered);
	}

	/**
	 * Marks the results tab as the editor's active stage.
	 */
	@Override
	public void onSelected() {
		// Base selection handling runs before the stage is switched.
		super.onSelected();
		editor.activeStage = EditorStage.RESULTS_TAB;
	}
}
