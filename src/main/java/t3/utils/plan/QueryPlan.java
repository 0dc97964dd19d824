package t3.utils.plan;

import org.bson.Document;

import t3.utils.connman.version.ServerVersion;

/**
 * The plan a MongoDB server reports for a query: the output of its explain command, kept with the
 * version of the server that wrote it, since the layout of that output differs between versions.
 */
public class QueryPlan {

    private final Document document;
    private ServerVersion serverVersion;

    public QueryPlan(Document document) {
        this.document = document;
    }

    /**
     * The plan of an explain command's reply from a server of the given version.
     */
    public static QueryPlan parse(Document explainResult, ServerVersion serverVersion) {
        QueryPlan plan = new QueryPlan(explainResult);
        plan.serverVersion = serverVersion;
        return plan;
    }
}
