/*
 * Package-private mutable state for one scan: a work queue, visited string keys, collected results
 * and running size totals.
 */
package t3.mcp.schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SchemaScanState {
    final List queue = new ArrayList<>();
    final Set<String> visited = new HashSet<>();
    final List results = new ArrayList<>();
    final StorageSizes counts = new StorageSizes();
}
