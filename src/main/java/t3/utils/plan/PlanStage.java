/*
 * Turns an explain output document into a tree of PlanStage objects and holds each stage's
 * reported statistics. parse is the entry point: a document with a "stage" name is dispatched
 * through createStageByName, and a document without one is treated as a wrapper keyed by a stage
 * name and unwrapped through parseWithName. An empty document becomes a GenericStage.
 * parseWithName pushes the queryPlanner namespace on the shared PlanParseContext while the stage
 * is built. Statistics and children are set through the setters and addChild, and describeStages
 * turns a stage into samples that finishStages completes.
 */
package t3.utils.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.plan.stages.CollScanStage;
import t3.utils.plan.stages.CountScanStage;
import t3.utils.plan.stages.EofStage;
import t3.utils.plan.stages.FetchStage;
import t3.utils.plan.stages.GenericStage;
import t3.utils.plan.stages.GeoNear2dStage;
import t3.utils.plan.stages.IdHackStage;
import t3.utils.explain.stages.IndexScanStage;
import t3.utils.explain.stages.LimitStage;
import t3.utils.plan.stages.MultiIteratorStage;
import t3.utils.plan.stages.NamedDocumentStage;
import t3.utils.explain.stages.OrStage;
import t3.utils.plan.stages.ProjectionDefaultStage;
import t3.utils.plan.stages.ProjectionSimpleStage;
import t3.utils.explain.stages.ProjectionStage;
import t3.utils.plan.stages.ShardMergeSortStage;
import t3.utils.plan.stages.ShardMergeStage;
import t3.utils.plan.stages.ShardingFilterStage;
import t3.utils.plan.stages.SingleShardStage;
import t3.utils.explain.stages.SkipStage;
import t3.utils.plan.stages.SortKeyGeneratorStage;
import t3.utils.explain.stages.SortStage;
import t3.utils.plan.stages.SubPlanStage;
import t3.utils.plan.stages.TextMatchStage;
import t3.utils.explain.stages.TextStage;
import t3.utils.text.json.format.JsonFormatter;

public abstract class PlanStage {
    private final PlanParseContext context;
    private final Document document;
    /**
     * Starts as the raw document; subclasses can replace it through setParsedDocument.
     */
    private Document parsedDocument;

    private String message = "";
    /**
     * -1 marks a counter that was never set; getOwnExecutionTimeMillis treats a time of -1 as
     * absent.
     */
    private long nReturned = -1l;
    private long keysExamined = -1l;
    private long docsExamined = -1l;
    private long works = -1l;
    private long advanced = -1l;
    private long executionTimeMillis = -1l;
    private long needYield = -1l;
    private long yields = -1l;

    /**
     * Filled only through addChild; getOwnExecutionTimeMillis reads the children's times.
     */
    private final List<PlanStage> children = new ArrayList();

    public static PlanStage parse(PlanParseContext context, Document planStage) {
        // The whole document is formatted to JSON text for the debug log on every call.
        String planStageTxt = (new JsonFormatter()).format(planStage).text;
        Logger.debug(String.format("parsing query stage:%n%s", planStageTxt));

        String stage = planStage.getString("stage");

        if (stage != null) {
            return createStageByName(context, stage, planStage);
        } else {
            // With no "stage" key, the first key in the document's order becomes the stage name,
            // e.g. {"$cursor": {...}} gives the name "$cursor".
            if (planStage.keySet().size() >= 1) {
                String stageKey = planStage.keySet().iterator().next();
                Object cursor = planStage.get("$cursor");

                // A "$cursor" entry holding a subdocument is unwrapped and parsed in place of the
                // outer document; otherwise the outer document is passed on under the first key's
                // name.
                if (cursor instanceof Document) {
                    return parseWithName(context, stageKey, (Document) cursor);
                }

                return parseWithName(context, stageKey, planStage);
            }

            // Reached only for an empty document.
            return createDefaultStage(context, planStage);
        }
    }

    /**
     * Matching is exact and case-sensitive; any name not listed, such as lower-case "fetch", falls
     * to GenericStage. stage must be non-null, and both callers check that.
     */
    private static PlanStage createStageByName(PlanParseContext context, String stage, Document planStage) {
        switch (stage) {
            case "COLLSCAN":
                return new CollScanStage(context, planStage);
            case "COUNT_SCAN":
                return new CountScanStage(context, planStage);
            case "EOF":
                return new EofStage(context, planStage);
            case "FETCH":
                return new FetchStage(context, planStage);
            case "GEO_NEAR_2D":
                return new GeoNear2dStage(context, planStage);
            case "IDHACK":
                return new IdHackStage(context, planStage);
            case "IXSCAN":
                return new IndexScanStage(context, planStage);
            case "LIMIT":
                return new LimitStage(context, planStage);
            case "MULTI_ITERATOR":
                return new MultiIteratorStage(context, planStage);
            case "OR":
                return new OrStage(context, planStage);
            case "PROJECTION":
                return new ProjectionStage(context, planStage);
            case "PROJECTION_DEFAULT":
                return new ProjectionDefaultStage(context, planStage);
            case "PROJECTION_SIMPLE":
                return new ProjectionSimpleStage(context, planStage);
            case "SINGLE_SHARD":
                return new SingleShardStage(context, planStage);
            case "SKIP":
                return new SkipStage(context, planStage);
            case "SORT":
                return new SortStage(context, planStage);
            case "SORT_KEY_GENERATOR":
                return new SortKeyGeneratorStage(context, planStage);
            case "SHARDING_FILTER":
                return new ShardingFilterStage(context, planStage);
            case "SHARD_MERGE":
                return new ShardMergeStage(context, planStage);
            case "SHARD_MERGE_SORT":
                return new ShardMergeSortStage(context, planStage);
            case "SUBPLAN":
                return new SubPlanStage(context, planStage);
            case "TEXT":
                return new TextStage(context, planStage);
            case "TEXT_MATCH":
                return new TextMatchStage(context, planStage);
            default:
                return new GenericStage(context, planStage);
        }
    }

    private static PlanStage parseWithName(PlanParseContext context, String stageName, Document planStage) {
        // Execution stats take priority: executionStats.executionStages is used when present,
        // queryPlanner.winningPlan only when it is absent.
        Document executionStage = planStage.getEmbedded(List.of("executionStats", "executionStages"), Document.class);

        if (executionStage == null) {
            executionStage = planStage.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
        }

        String stage = executionStage != null ? executionStage.getEmbedded(List.of("stage"), String.class) : null;

        // If neither path holds a document with a string "stage", the whole document is kept as a
        // NamedDocumentStage labelled stageName.
        if (stage == null) {
            return new NamedDocumentStage(context, stageName, planStage);
        } else {
            // The namespace comes from the outer document, not the stage tree, and stays pushed
            // only while the stage constructor runs; the finally pops it even when construction
            // throws, so the context is not left holding it.
            String namespace = planStage.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
            if (namespace != null) {
                context.pushNamespace(namespace);
            }
            try {
                return createStageByName(context, stage, executionStage);
            } finally {
                if (namespace != null) {
                    context.popNamespace();
                }
            }
        }
    }

    private static PlanStage createDefaultStage(PlanParseContext context, Document planStage) {
        return new GenericStage(context, planStage);
    }

    /**
     * parsedDocument starts as the same document; subclasses may call setParsedDocument afterward.
     */
    protected PlanStage(PlanParseContext context, Document document) {
        this.context = context;
        this.document = document;
        setParsedDocument(document);
    }

    protected void addChild(PlanStage stage) {
        this.children.add(stage);
    }

    public List getChildren() {
        return children;
    }


    public PlanParseContext getPlanStage() {
        return context;
    }

    public Document getDocument() {
        return document;
    }

    public Document getParsedDocument() {
        return parsedDocument;
    }

    protected void setParsedDocument(Document parsedDocument) {
        this.parsedDocument = parsedDocument;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getNReturned() {
        return nReturned;
    }

    public void setNReturned(long nReturned) {
        this.nReturned = nReturned;
    }

    public long getKeysExamined() {
        return keysExamined;
    }

    public void setKeysExamined(long keysExamined) {
        this.keysExamined = keysExamined;
    }

    public long getDocsExamined() {
        return docsExamined;
    }

    public void setDocsExamined(long docsExamined) {
        this.docsExamined = docsExamined;
    }

    public long getWorks() {
        return works;
    }

    public void setWorks(long works) {
        this.works = works;
    }

    public long getAdvanced() {
        return advanced;
    }

    public void setAdvanced(long advanced) {
        this.advanced = advanced;
    }

    public long getExecutionTimeMillis() {
        return executionTimeMillis;
    }

    public void setExecutionTimeMillis(long executionTimeMillis) {
        this.executionTimeMillis = executionTimeMillis;
    }

    public long getNeedYield() {
        return needYield;
    }

    public void setNeedYield(long needYield) {
        this.needYield = needYield;
    }

    public long getYields() {
        return yields;
    }

    public void setYields(long yields) {
        this.yields = yields;
    }

    /**
     * Time spent in this stage alone: its time minus the slowest child's time, clamped at 0.
     * Example: time 50 with children at 20 and 35 gives 15; one child at 60 gives 0; no timed
     * children (none, or all -1) gives 50; own time -1 gives -1.
     */
    public long getOwnExecutionTimeMillis() {
        long time = getTimeMillis();

        if (time == -1l) {
            return -1l;
        }

        long childrenTime = (long) children.stream().map(c -> c.getTimeMillis()).max(Long::compareTo).orElse(-1l);

        if (childrenTime == -1l) {
            return time;
        } else {
            return Math.max(0, time - childrenTime);
        }
    }

    /**
     * Overridable hook read by getOwnExecutionTimeMillis for this stage and each child; by default
     * the executionTimeMillis counter.
     */
    public long getTimeMillis() {
        return getExecutionTimeMillis();
    }

    /**
     * Expects describeStages to return at least one sample with an AbstractStageSample last; only
     * that last sample is marked defaulted.
     */
    public List finishStages() {
        List stages = describeStages();
        ((AbstractStageSample) stages.get(stages.size() - 1)).markDefaulted();
        return stages;
    }

    /**
     * Returns the samples describing this stage, in order; finishStages consumes them.
     */
    public abstract List describeStages();
}
