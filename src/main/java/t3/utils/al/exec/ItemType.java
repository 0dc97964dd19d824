/*
 * Collects a nested stage's per-row results and turns them into a list of their values in
 * insertion order; with no results it still gives an empty list rather than leaving the field out.
 */
package t3.utils.al.exec;

import java.util.ArrayList;
import java.util.List;

/**
 * The results a nested stage gives for one parent row: the elements of an array.
 */
class ItemType implements CheckResult {

    private final List<CheckResult> results = new ArrayList<>();

    int size() {
        return results.size();
    }

    void addResult(CheckResult result) {
        results.add(result);
    }

    @Override
    public List<Object> toValue() {
        List<Object> values = new ArrayList<>();
        for (CheckResult result : results) {
            values.add(result.toValue());
        }
        return values;
    }
}
