/*
 * Declares the calls that let a tree content provider follow items through a move. It is told an
 * update begins, which ids are pending, and each move as two Pairs. It then answers the results,
 * the target ids to select, and which ids it still shows.
 */
package t3.eldanex.gui.a;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

/**
 * A tree content provider that follows stored items through a move: it is told the ids being
 * moved and each move, and then selects the moved items under their new ids.
 */
public interface ItemProvider {

    void beginUpdate();

    void setPendingIds(List<String> ids);

    void onMove(Pair primary, Pair secondary);

    /** The items the last moves produced. */
    List<?> getResults();

    void setTargetIds(List<UUID> ids);

    /** The ids among these that the provider still shows. */
    Collection<String> filterIds(List<String> ids);
}
