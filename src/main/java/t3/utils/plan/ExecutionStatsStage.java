/*
 * Reads the measured counters of one explain stage document into the PlanStage setters, then
 * parses its input stages recursively with the same context and attaches them as children.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

/**
 * A stage of the server's plan with the counters the server measured for it (-1 where it gave
 * none) and its input stages ("inputStage", or each of "inputStages"), parsed in turn.
 */
public abstract class ExecutionStatsStage extends PlanStage {

    protected ExecutionStatsStage(PlanParseContext context, Document document) {
        super(context, document);
        setNReturned(counter(document, "nReturned"));
        setKeysExamined(counter(document, "keysExamined"));
        setDocsExamined(counter(document, "docsExamined"));
        setWorks(counter(document, "works"));
        setAdvanced(counter(document, "advanced"));
        setNeedYield(counter(document, "needYield"));
        // The yield count comes from the server's saveState field.
        setYields(counter(document, "saveState"));
        long time = counter(document, "executionTimeMillisEstimate");
        // The estimate wins whenever present, zero included; with no estimate and
        // executionTimeMillis 5 the result is 5, and with neither it is -1.
        setExecutionTimeMillis(time >= 0 ? time : counter(document, "executionTimeMillis"));
        if (context.isFailure()) {
            setMessage("No execution statistics");
        }
        if (document.get("inputStage") instanceof Document) {
            addChild(parse(context, (Document) document.get("inputStage")));
        }
        // A single inputStage is added before any inputStages entries; a missing list adds no
        // children, and each entry must be a Document for the cast.
        for (Object input : document.getList("inputStages", Object.class, List.of())) {
            addChild(parse(context, (Document) input));
        }
    }

    private static long counter(Document document, String name) {
        Object value = document.get(name);
        // Missing fields and non-numeric values both map to -1; fractional numbers are truncated
        // by longValue.
        return value instanceof Number ? ((Number) value).longValue() : -1L;
    }
}
