/*
 * Parses explain replies given as string snippets into a tree of typed stages, then checks the
 * stage classes, their cost estimates and the text the plan viewer renders. Each test passes only
 * the executionStages part, which parse wraps into a full reply, and walks the tree from getStage
 * through getChildren.
 */
package t3.utils.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.connman.version.ServerVersion;
import t3.utils.explain.stages.FilterableStage;
import t3.utils.explain.stages.IndexScanStage;
import t3.utils.explain.stages.SortStage;
import t3.utils.explain.stages.details.FilterDetail;
import t3.utils.plan.stages.CollScanStage;
import t3.utils.plan.stages.FetchStage;
import t3.utils.plan.ui.PlanViewer;
import t3.utils.plan.ui.TextBlock;

/**
 * The stage tree read from explain replies, priced with collection statistics given to the
 * context (100 documents of 50 bytes; an index of 4096 bytes), and its text.
 */
class QueryPlanTest {

    /**
     * Shared by every test. Only the count, the avgObjSize and the sku_1 entry show up in the
     * expected costs below.
     */
    private static final PlanParseContext CONTEXT = new PlanParseContext(null,
            Document.parse("{count: 100, avgObjSize: 50, indexSizes: {_id_: 8192, sku_1: 4096}}"));

    private static QueryPlan parse(String executionStages) {
        // The namespace 'shop.items' becomes the prefix of the index scan's display name,
        // shop.items.sku_1. The server version is fixed at 7.0 for every test.
        return QueryPlan.parse(Document.parse("{queryPlanner: {namespace: 'shop.items'}, executionStats: {executionStages: "
                + executionStages + "}, ok: 1}"), ServerVersion.of(7, 0), CONTEXT);
    }

    @Test
    void indexScanUnderSortIsPricedByTheIndex() {
        QueryPlan plan = parse("{stage: 'SORT', sortPattern: {price: -1}, nReturned: 3, inputStage: {stage: 'FETCH',"
                + " nReturned: 3, docsExamined: 3, inputStage: {stage: 'IXSCAN', indexName: 'sku_1', keysExamined: 3,"
                + " nReturned: 3, direction: 'forward'}}}");
        SortStage sort = assertInstanceOf(SortStage.class, plan.getStage());
        FetchStage fetch = assertInstanceOf(FetchStage.class, sort.getChildren().get(0));
        IndexScanStage scan = assertInstanceOf(IndexScanStage.class, fetch.getChildren().get(0));
        assertEquals("shop.items.sku_1", scan.getDisplayName());
        // Integer division: 4096 bytes of index over 100 documents gives 40 bytes per key, and 3
        // keys examined makes 120. The viewer prints that same number as est. 120 bytes read.
        assertEquals(3 * (4096 / 100), scan.getIndexCost());
        assertEquals(3, fetch.getDocsExamined());

        PlanViewer viewer = new PlanViewer();
        viewer.setPlan(plan);
        String text = ((TextBlock) viewer.getRootStage()).getText();
        assertTrue(text.startsWith("SORT\n"), text);
        assertTrue(text.contains("\n    IXSCAN\n        Index scan of shop.items.sku_1, forward, 3 keys examined, est. 120 bytes read"), text);
    }

    @Test
    void collectionScanListsItsFilterFirstAndIsPricedByDocumentSize() {
        QueryPlan plan = parse("{stage: 'COLLSCAN', filter: {a: {$eq: 1}}, docsExamined: 100, nReturned: 7}");
        CollScanStage scan = assertInstanceOf(CollScanStage.class, plan.getStage());
        // 100 documents examined at an average of 50 bytes each makes 5000; the 7 returned
        // documents do not enter the cost.
        assertEquals(100 * 50, scan.getScanCost());
        assertEquals(7, scan.getNReturned());
        assertInstanceOf(FilterDetail.class, ((FilterableStage) scan).describeStages().get(0));
        assertTrue(scan.getChildren().isEmpty());
    }

    @Test
    void unknownStageIsUnsupported() {
        QueryPlan plan = parse("{stage: 'NO_SUCH_STAGE', nReturned: 1}");
        assertInstanceOf(UnsupportedPlanStage.class, plan.getStage());
        // An unrecognised stage name still parses, into a stage that carries this message, instead
        // of failing the whole plan.
        assertEquals("Not supported", plan.getStage().getMessage());
    }
}
