/*
 * Singleton store for SQL bookmarks that turns the raw settings list into SqlBookmark objects and
 * reports whether the loaded data must be written back. Loading converts each map through
 * SqlBookmark.fromMap and replaces missing or invalid shared ids. It asks for a write when names
 * were blank, when an entry has no timestamp, or when ids were in an incompatible format.
 */
package t3.eldanex.gui.sqltab;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmarks.BookmarkLoadResult;
import t3.eldanex.gui.bookmarks.BookmarkStore;
import t3.eldanex.gui.bookmarks.EntryKind;
import t3.utils.AppDataPaths;

public class SqlBookmarkStore extends BookmarkStore {

	// =================================================================================================
	//  Variables
	// =================================================================================================

	private volatile static SqlBookmarkStore instance;

	/**
	 * Counts the blank names renamed during the current load. fromMap increments it, and
	 * loadEntries resets it so that numbering starts at 1 on each load.
	 */
	static int blankNameCount;

	// =================================================================================================
	//  Constructors
	// =================================================================================================

	private SqlBookmarkStore(){
	}

	/**
	 * Double-checked locking; the volatile field makes the fully built instance visible to threads
	 * that skip the lock.
	 */
	public static SqlBookmarkStore getInstance(){
		if( instance == null ){
			synchronized( SqlBookmarkStore.class ){
				if( instance == null ){
					instance = new SqlBookmarkStore();
				}
			}
		}
		return instance;
	}


	// =================================================================================================
	//  Protected methods
	// =================================================================================================

	@Override
	protected BookmarkLoadResult loadEntries(){
		List aList = readRaw();
		// With no raw data the result is an empty list that does not ask to be persisted.
		if( aList == null )
			return new BookmarkLoadResult( new ArrayList(), false );

		List<SqlBookmark> entries = new ArrayList<>();
		blankNameCount = 0;
		AtomicBoolean idFormatIncompatible = new AtomicBoolean( false );
		for( Object anAList : aList ){
			Map aMap = (Map)anAList;
			SqlBookmark bookmark = SqlBookmark.fromMap( aMap, idFormatIncompatible );

			// Check for shared standard properties; assign if none or invalid
			UUID id = bookmark.getSharedId();
			// sharedId is true when the id is absent or valid, so only a present but invalid id
			// marks the format incompatible. Both cases get a fresh id.
			boolean sharedId = id == null || EntryKind.ID_SOURCE.isValid( id );
			if( id == null || !sharedId ){
				if( !sharedId )
					idFormatIncompatible.set( true );
				bookmark.setSharedId( EntryKind.newId() );
			}

			entries.add( bookmark );
		}
		// A single entry without a timestamp is enough to flag the result for persisting.
		boolean updatedTimePersisted = !entries.stream().anyMatch( entry -> entry.getUpdated() == null );

		List all = prepareEntries( entries );
		boolean persistRequired = false;
		if( blankNameCount > 0 ){
			persistRequired = true;
			Logger.warn( blankNameCount + " blank script bookmark name converted" );
		}
		// For example, one blank name, with all timestamps and ids valid, still yields a result
		// flagged for persisting.
		BookmarkLoadResult result = new BookmarkLoadResult( all, persistRequired || !updatedTimePersisted || idFormatIncompatible.get() );

		return result;
	}

	@Override
	protected Path getSettingsPath(){
		return AppDataPaths.resolve( "sql-bookmark.settings" );
	}

}
