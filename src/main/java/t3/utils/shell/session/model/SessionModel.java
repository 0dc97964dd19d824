/*
 * Holds a connection name and a database name and combines them into a display title.
 */
package t3.utils.shell.session.model;

/**
 * What a shell session works on: the connection's name and the database.
 */
public class SessionModel {

    private final String connectionName;
    private final String databaseName;

    public SessionModel(String connectionName, String databaseName) {
        this.connectionName = connectionName;
        this.databaseName = databaseName;
    }

    /** "connection › database", or the connection alone. */
    public String getTitle() {
        return databaseName == null || databaseName.isEmpty() ? connectionName
                : connectionName + " \u203a " + databaseName;
    }
}
