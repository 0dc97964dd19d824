/*
 * When the results area gains focus, refreshes window state for the panel's shell and records the
 * results tab as the panel's focused stage.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.WindowRefresher;
import t3.utils.gui.EditorStage;

class ResultsFocusListener extends FocusAdapter {

	final SqlTabPanel panel;

	ResultsFocusListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void focusGained( FocusEvent event ){
		WindowRefresher.refresh( panel.appWindow, panel.getShell() );
		panel.focusedStage = EditorStage.RESULTS_TAB;
	}

}
