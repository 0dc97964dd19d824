/*
 * Lazily created singleton history store for SQL queries, identified by its store name and
 * settings file name. Loading turns each raw map into a SqlBookmark that carries only display text
 * and creation time.
 */
package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.eldanex.gui.bookmarks.HistoryStore;

public class SqlHistoryStore extends HistoryStore {

	private static SqlHistoryStore instance;

	private SqlHistoryStore(){
	}

	public static SqlHistoryStore getInstance(){
		if( instance == null ){
			instance = new SqlHistoryStore();
		}
		return instance;
	}

	@Override
	protected String getStoreName(){
		return "sqlqueries";
	}

	@Override
	protected String getSettingsFileName(){
		return "sql-history.settings";
	}

	@Override
	protected List loadEntries(){
		List aList = readHistory();
		// Null is returned, not an empty list, when there is no raw history to read.
		if( aList == null )
			return null;

		List entries = new ArrayList();
		for( Object anAList : aList ){
			Map aMap = (Map)anAList;
			Instant updated;
			// Only a Long creation value becomes a timestamp; any other value leaves it null.
			updated = aMap.get( BookmarkEntry.createdKey() ) instanceof Long ? Instant.ofEpochMilli( (Long)aMap.get( BookmarkEntry.createdKey() ) ) : null;

			SqlBookmark entry = new SqlBookmark( Objects.toString( aMap.get( SqlBookmark.getEntityType().getSpecificTypeString() ), "" ), updated );
			entries.add( entry );
		}
		return prepareEntries( entries );
	}

}
