/*
 * Names one collection of an open connection for a load wizard's list, shown for example as
 * "shop.orders (local)", with the connection's own text in brackets.
 */
package t3.load;

import t3.utils.connman.Connection;

/**
 * A collection of an open connection, as a load wizard lists it.
 */
public record CollectionEntry(Connection connection, String database, String collection) {

    /** "database.collection (connection)". */
    @Override
    public String toString() {
        return database + "." + collection + " (" + connection + ")";
    }
}
