/*
 * Declares what a tree content provider offers to record its open items before a refresh, reopen
 * them after it, and narrow ids to those it still holds.
 */
package t3.eldanex.gui.a;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A tree content provider that keeps which stored items are open and selects moved items.
 */
public interface DataTreeProvider {

    Set<String> getExpandedIds();

    void restoreExpansion(Set<String> ids);

    void setTargetIds(List<UUID> ids);

    Collection<String> filterIds(List<String> ids);
}
