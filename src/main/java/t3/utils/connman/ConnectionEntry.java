/*
 * Holds only the view's name, which is set once when the object is built.
 */
package t3.utils.connman;

/**
 * A view of a database, as listed by {@link Connection#getViews(String)}.
 */
public class ConnectionEntry {

    public final String name;

    public ConnectionEntry(String name) {
        this.name = name;
    }
}
