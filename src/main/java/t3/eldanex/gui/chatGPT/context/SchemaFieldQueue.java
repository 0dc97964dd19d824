package t3.eldanex.gui.chatGPT.context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

final class SchemaFieldQueue {

    final List fields = new ArrayList<>();
    final Set  seenFields = new HashSet<>();
    final Map  seenCounts = new HashMap<>();
    final Deque pending;
    int visitedCount;

    SchemaFieldQueue(List initial) {
        // ArrayDeque rejects a null collection and null elements, so initial must be non-null and
        // free of nulls.
        pending = new ArrayDeque<>(initial);
    }

    /**
     * Increments the visit counter and returns {@code true} when the caller
     * should continue processing. Returns {@code false} when the queue is empty
     * or the safety valve fires.
     */
    boolean tryAdvance() {

        if (pending.isEmpty()) {
            return false;
        }

        // The counter rises before the limit check. 50000 calls succeed and the 50001st returns
        // false, while an empty queue never increments it.
        if (++visitedCount > 50000) {
            Logger.warn("SchemaFieldExtractor: safety valve hit after {0} fields; truncating", 50000);
            return false;
        }

        return true;
    }
}
