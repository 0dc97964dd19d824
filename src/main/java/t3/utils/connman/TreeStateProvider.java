/*
 * Lets the open nodes of a tree be read as a set of id strings and later reopened from such a set.
 */
package t3.utils.connman;

import java.util.Set;

/**
 * A tree content provider that can tell and give back which stored items are open.
 */
public interface TreeStateProvider {

    Set<String> getExpandedIds();

    void restoreExpansion(Set<String> ids);
}
