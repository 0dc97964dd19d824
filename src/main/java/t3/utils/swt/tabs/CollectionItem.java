/*
 * Tab content that also reports which connection, database and collection it shows.
 */
package t3.utils.swt.tabs;

import t3.utils.connman.Connection;
import t3.utils.editor.tabs.TabContent;

/**
 * The content of a tab that shows one collection (or view) of a connection.
 */
public interface CollectionItem extends TabContent {

    Connection getConnection();

    String getDatabaseName();

    String getCollectionName();
}
