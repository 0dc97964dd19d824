/*
 * Holds one explain reply and the stage tree built from it by parse, which picks the shape from
 * the reply's fields; the shard and plain cases are QueryPlan subclasses built from the reply and
 * the context.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import t3.utils.connman.version.ServerVersion;

/**
 * The plan a MongoDB server reports for a query: the output of its explain command, kept with the
 * version of the server that wrote it, since the layout of that output differs between versions,
 * and the tree of stages read from it.
 */
public class QueryPlan {

    private final Document document;
    /**
     * Set by parse only after the plan object is built, so it is still null inside any
     * constructor.
     */
    private ServerVersion serverVersion;
    private PlanStage stage;

    public QueryPlan(Document document) {
        this.document = document;
    }

    /**
     * The plan of an explain command's reply from a server of the given version. A pipeline's
     * reply ("stages") becomes a chain, each stage the input of the next, the last one on top; a
     * reply spread over shards is not drawn; any other is read from its execution statistics, or
     * from the planner's winning plan when it has none.
     *
     * @param context what the stages are parsed with (the connection that prices their scans)
     */
    public static QueryPlan parse(Document explainResult, ServerVersion serverVersion, PlanParseContext context) {
        QueryPlan plan;
        // The stages list is checked before shards, so a reply with both takes this branch.
        if (explainResult.get("stages") instanceof List) {
            plan = new QueryPlan(explainResult);
            for (Object stage : explainResult.getList("stages", Object.class)) {
                // Each list entry must be a Document for this cast.
                PlanStage next = PlanStage.parse(context, (Document) stage);
                if (plan.stage != null) {
                    // Each new stage adopts the one built before it: stages [$cursor, $group,
                    // $sort] leave $sort on top, $group under it and $cursor at the bottom; an
                    // empty list leaves the stage null.
                    next.addChild(plan.stage);
                }
                plan.stage = next;
            }
        } else if (explainResult.containsKey("shards")) {
            plan = new MultiIteratorPlanStage(explainResult, context);
        } else {
            plan = new NestedPlanStage(explainResult, context);
        }
        plan.serverVersion = serverVersion;
        return plan;
    }

    public Document getDocument() {
        return document;
    }

    public ServerVersion getServerVersion() {
        return serverVersion;
    }

    /** The top stage of the plan (the one that hands out the results), or null for an empty pipeline. */
    public PlanStage getStage() {
        return stage;
    }

    protected void setStage(PlanStage stage) {
        this.stage = stage;
    }
}
