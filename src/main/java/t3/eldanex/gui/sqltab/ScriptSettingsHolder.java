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
		// These are read once here and do not follow later panel changes.
		settings.setDatabase( panel.getDatabase() );
		settings.setCollection( panel.getCollection() );
	}

	public String getLabel(){
		return label;
	}

	public CollectionAccess getSettings(){
		return settings;
	}

}
