/*
 * Reacts to selection changes in the SQL panel's tab folder by checking which tab is selected
 * after the event.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.querycode.CodeGenSettings;
import t3.eldanex.gui.querycode.TabType;
import t3.utils.analytics.UsageTracker;

class QueryCodeTabListener extends SelectionAdapter {

	final SqlTabPanel panel;

	QueryCodeTabListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e ){
		// Choosing the SQL tab before it has loaded toggles the code panel, and later choices of
		// it do nothing here. The null check covers a folder with no selection.
		if( panel.tabFolder.getSelection() != null && panel.tabFolder.getSelection().getControl() == panel.sqlTabItem && !panel.sqlTabLoaded )
			panel.toggleCodePanel();

		// Opening the query code tab logs a usage event with the SQL tab name and the last code
		// language.
		if( panel.tabFolder.getSelection() != null && panel.tabFolder.getSelection().getControl() == panel.queryCodeTabItem ){
			UsageTracker.INSTANCE.logOpenedQueryCodeTab( TabType.SQL_TAB.getTabName(), CodeGenSettings.getLastLanguage() );
		}
	}

}
