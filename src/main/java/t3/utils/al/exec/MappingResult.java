/*
 * Gathers one row's field results and renders them as a BSON Document. names fixes both the order
 * and the set of fields written: a result stored under a name not in the list is never written,
 * and storing a name twice keeps the last result. putValue takes column values, and putResult
 * takes nested results.
 */
package t3.utils.al.exec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * The (sub-)document a row gives: its fields in the plan's order; a field without a result is
 * left out.
 */
class MappingResult implements CheckResult {

    private final List<String> names;
    private final Map<String, CheckResult> results = new HashMap<>();

    MappingResult(List<String> names) {
        this.names = names;
    }

    void putValue(String name, ScriptHost value) {
        results.put(name, value);
    }

    void putResult(String name, CheckResult result) {
        results.put(name, result);
    }

    @Override
    public Document toValue() {
        Document document = new Document();
        for (String name : names) {
            if (results.containsKey(name)) {
                document.append(name, results.get(name).toValue());
            }
        }
        return document;
    }
}
