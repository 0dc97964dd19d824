/*
 * Saved state for a SQL tab, tagged with the type SqlTab at version 1 and requiring the SQL query
 * feature. It creates the SQL panel, which also serves as its navigation handler.
 */
package t3.eldanex.gui.sqltab;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

public class SqlTab extends StateMap {

	public SqlTab(){
	}

	public SqlTab( Map state ){
		super( state );
	}

	@Override
	public int getVersion(){
		return 1;
	}

	@Override
	public String getType(){
		return "SqlTab";
	}

	@Override
	public Feature getAppFeature(){
		return Feature.SQL_QUERY;
	}

	public SqlTabPanel createPanel( ParamMap widgetTypeState ){
		return new SqlTabPanel( this, widgetTypeState );
	}

	@Override
	public NavigationHandler createNavigation( ParamMap pm ){
		return createPanel( pm );
	}

}
