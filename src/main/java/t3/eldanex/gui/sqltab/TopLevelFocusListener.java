/*
 * On focus, marks the top-level tab as the panel's focused stage before asking the panel to
 * update, so the update sees the new stage.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorStage;

class TopLevelFocusListener extends FocusAdapter {

	final SqlTabPanel panel;

	TopLevelFocusListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void focusGained( FocusEvent event ){
		panel.focusedStage = EditorStage.TOP_LEVEL_TAB;
		panel.updateTopLevelFocus();
	}

}
