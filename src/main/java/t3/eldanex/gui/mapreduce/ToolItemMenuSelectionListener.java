/*
 * Drives a drop-down toolbar item. Clicking the arrow pops up a prebuilt menu just below the item,
 * and clicking the item itself runs the editor's default action. In both cases the top-level tab
 * becomes the active stage first.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.actions.EditorActions;
import t3.utils.gui.EditorStage;

/**
 * Listener for the menu option of the toolbar.
 */
class ToolItemMenuSelectionListener extends SelectionAdapter {

	final ToolItem toolItem;
	final ToolBar toolBar;
	final Menu menu;
	final MapReduceEditor editor;

	ToolItemMenuSelectionListener(MapReduceEditor editor, ToolItem toolItem,
			ToolBar toolBar, Menu menu) {
		this.editor = editor;
		this.toolItem = toolItem;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		editor.activeStage = EditorStage.TOP_LEVEL_TAB;
		if (evt.detail == SWT.ARROW) {
			// lay out the drop-down menu below the toolbar item
			Rectangle bound = toolItem.getBounds();
			// The point keeps the item's x and adds its height to y, still in toolbar coordinates.
			// For example, bounds (40, 2, 24, 22) give (40, 24), which toDisplay then turns into
			// screen coordinates for the menu.
			Point location = new Point(bound.x, bound.y + bound.height);
			Point toolBarLocation = toolBar.toDisplay(location);

			menu.setLocation(toolBarLocation.x, toolBarLocation.y);
			menu.setVisible(true);

		} else {
			EditorActions.runDefault(editor);
		}
	}
}
