/*
 * Plan tab item that shows nothing unless the window's application has the SQL query feature. When
 * it has the feature, the settings and verbosity go unchanged to the inherited show.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.plan.ExplainVerbosity;
import t3.utils.plan.ui.ItemType;
import t3.utils.plan.ui.PlanTab;
import t3.utils.query.command.CollectionAccess;

class FeatureGatedTab extends ItemType {

	final SqlTabPanel panel;

	FeatureGatedTab( SqlTabPanel panel, Composite parent, PlanTab type ){
		super( parent, type );
		this.panel = panel;
	}

	@Override
	public void show( CollectionAccess settings, ExplainVerbosity verbosity ){
		if( !AppInfo.hasFeature( getShell(), Feature.SQL_QUERY ) ){
			return;
		}
		super.show( settings, verbosity );
	}
}
