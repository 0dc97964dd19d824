/*
 * Describes an editor tab's query target, as connection, database and collection, together with
 * the query text the user last wrote.
 */
package t3.utils.editor.tabs;

import java.util.UUID;

/**
 * The content of a tab that queries one collection: where it points and the query it holds.
 */
public interface QueryTabContent extends TabContent {

    /** The id of the connection the tab queries. */
    UUID getConnectionId();

    String getDatabaseName();

    String getCollectionName();

    /** The query as the user last wrote it. */
    String getQueryText();
}
