package t3.eldanex.gui.sqltab;

import t3.utils.mongosql.ParsedQuery;
import t3.utils.query.command.CollectionAccess;

/**
 * Pairs a script's query text with an aggregate aimed at the panel's database and collection.
 */
class ScriptSettingsHolder {

	final String label;
	private final CollectionAccess settings;
	final SqlTabPanel panel;

	public ScriptSettingsHolder( SqlTabPanel panel, ParsedQuery scriptSettings ){
		this.panel = panel;
		this.label = scriptSettings.getQueryText();
		this.settings = scriptSettings.toAggregate();
		// The database is read once here and does not follow later panel changes; the collection
		// is the one the statement's FROM names.
		settings.setDatabase( panel.getDatabase() );
	}

	public String getLabel(){
		return label;
	}

	public CollectionAccess getSettings(){
		return settings;
	}

}
