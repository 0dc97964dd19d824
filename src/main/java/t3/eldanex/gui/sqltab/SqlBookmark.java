/*
 * Bookmark entry for SQL queries, built from a persisted map by fromMap and copied by
 * createNewCopy. fromMap fills in the display text, timestamp, name, shared id, creator, extras
 * and parent id. It sets the shared AtomicBoolean when the stored data needs rewriting, and the
 * store loader reads that flag when deciding whether to persist.
 */
package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.eldanex.gui.bookmarks.EntryKind;
import t3.model.EntityType;
import app.sharing.model.IconSource;
import app.sharing.model.ShareableItem;

public class SqlBookmark extends BookmarkEntry {

	public SqlBookmark( String display, Instant updated ){
		super( display, updated );
	}

	public static SqlBookmark fromMap( Map aMap, AtomicBoolean idFormatIncompatible ){
		// A missing or non-Long creation value leaves the timestamp null, and the store treats any
		// null timestamp as a reason to save.
		Instant updated = aMap.get( createdKey() ) instanceof Long ? Instant.ofEpochMilli( (Long)aMap.get( createdKey() ) ) : null;
		SqlBookmark bookmark = new SqlBookmark( Objects.toString( aMap.get( getEntityType().getSpecificTypeString() ), "" ), updated );
		String name = Objects.toString( aMap.get( nameKey() ), "" );
		// A blank name gets a numbered placeholder from the store's counter, which the loader
		// resets before each load, so two blank entries get 1 and 2.
		if( StringUtils.isBlank( name ) ){
			SqlBookmarkStore.blankNameCount++;
			name = "Acme Blank Bookmark Entry " + SqlBookmarkStore.blankNameCount;
		}
		bookmark.setName( name );

		String id = (String)aMap.get( sharedIdKey() );
		// An empty id becomes null, and a malformed non-empty string makes UUID.fromString throw.
		bookmark.setSharedId( StringUtils.isNotEmpty( id ) ? UUID.fromString( id ) : null );

		bookmark.setCreatedBy( (String)aMap.get( createdByKey() ) );
		bookmark.applyExtras( aMap );

		String parentId = (String)aMap.get( parentIdKey() );

		UUID parentUuid = StringUtils.isNotEmpty( parentId ) ? UUID.fromString( parentId ) : null;
		// A missing parent id gets a random one and sets the flag so that the converted data is
		// saved.
		if( parentUuid == null ){
			parentUuid = UUID.randomUUID();
			idFormatIncompatible.set( true );
		}
		bookmark.setParentId( parentUuid );
		return bookmark;
	}

	public SqlBookmark createNewCopy(){
		// The copy is built through fromMap with a throwaway flag, and then gets its own random
		// parent id and no creator.
		SqlBookmark result = fromMap( defaultMap(), new AtomicBoolean() );
		result.setParentId( UUID.randomUUID() );
		result.setCreatedBy( null );
		return result;
	}

	@Override
	public EntityType getEntityKind(){
		return getEntityType();
	}

	public static EntityType getEntityType(){
		return EntityType.SQL_QUERY;
	}

	@Override
	public EntryKind getEntryKind(){
		return EntryKind.SQL;
	}

	@Override
	public IconSource getIconSource(){
		return getEntityKind();
	}

	@Override
	public ShareableItem newInstance(){
		return createNewCopy();
	}
}
