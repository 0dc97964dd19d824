package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.swt.tabs.TabPlaceholder;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The Map-Reduce screen of a collection. The screen itself (its input, map, reduce, finalize and
 * output tabs) is not part of this build yet: opening one goes to the window, which says so.
 */
public class MapReduceQueryComposite extends Composite {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;

    protected MapReduceQueryComposite(Composite parent, Connection connection, String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * Opens the Map-Reduce screen on the collection, its input data set to the query, sort and
     * limit (text; null for the screen's default), in the tab of the placeholder. While the screen
     * is not part of this build, the window tells the user so and the answer is null.
     */
    public static MapReduceQueryComposite create(ImageLoader tabs, AppWindow appWindow, Connection connection,
            String database, String collection, String query, String sort, String limit, TabPlaceholder placeholder) {
        appWindow.showUnavailable("Map-Reduce");
        return null;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
