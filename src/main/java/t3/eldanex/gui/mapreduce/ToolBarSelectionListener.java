package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.adders.AdderBuilder;
import t3.utils.actions.EditorActions;
import t3.utils.gui.EditorStage;
import t3.utils.swt.DisplayUtils;

/**
 * Selection listener of the add menu button in the editor toolbar.
 */
class ToolBarSelectionListener extends SelectionAdapter {

	final ToolBar toolBar;
	final ToolItem toolItem;
	final MapReduceEditor editor;

	ToolBarSelectionListener(MapReduceEditor editor, ToolBar toolBar, ToolItem toolItem) {
		this.editor = editor;
		this.toolBar = toolBar;
		this.toolItem = toolItem;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {

		// arrow part of the drop-down item clicked: build and show the menu
		if (evt.detail == SWT.ARROW) {
			// A new menu is built on every arrow click, so it always lists the editor's current
			// stage adders.
			Menu menu = new Menu(editor.getShell(), SWT.POP_UP);
			AdderBuilder.fillMenu(menu, editor.getStageAdders(), editor);
			DisplayUtils.attachMenu(toolBar, menu);
			DisplayUtils.showMenuBelow(toolItem, menu);

		} else {
			// plain click on the item
			editor.activeStage = EditorStage.TOP_LEVEL_TAB;
			// The stage switches to the top-level tab before the default stage is added.
			EditorActions.addDefault(editor);
		}
	}
}
