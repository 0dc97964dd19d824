/*
 * Validates the FROM clause: visiting records each join, collects its ON columns with a fresh
 * JoinClause2, and rejects a repeated table name. resolve then publishes the joins to the
 * QueryContext, checks every join column resolves, and walks the joins in order, requiring each
 * non-cross join to compare one column of its own table with one of an earlier table.
 */
package t3.utils.mongosql;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FromClause extends ClauseVisitor {

    @Override
    protected String getClauseName() {
        return "FROM";
    }

    /**
     * Visit order is kept; the ordering check in resolve depends on it.
     */
    private List<JoinClause> joins = new ArrayList();
    private Set<String> tableNames = new HashSet();

    public FromClause(QueryContext queryContext) {
        super(queryContext);
    }

    public void resolve(Expression joinFrom) {
        joinFrom.accept(this);
        if (joins.isEmpty()) {
            throw new IllegalArgumentException(getClauseName() + " clause may not be empty");
        }

        // Stored before the column check, because checkResolvable reads joins from the context.
        getQueryContext().setJoins(joins);
        joins.forEach(join -> join.getColumns().forEach(this::checkResolvable));

        // Effective names of tables already met, in join order.
        Set<String> sources = new HashSet<>();
        joins.forEach(join -> {
            if (join.getJoinType() == JoinType.CROSS) {
                sources.add(join.getEffectiveName());
            }
            else {
                // Atomic counters only because the lambda cannot reassign local ints.
                AtomicInteger firstMatch = new AtomicInteger(0);
                AtomicInteger secondMatch = new AtomicInteger(0);
                join.getColumns().forEach(identifier -> {
                    String table = identifier.tableName();
                    if (table.equals(join.getEffectiveName())) {
                        firstMatch.incrementAndGet();
                        sources.add(table);
                    }
                    else if (sources.contains(table)) {
                        secondMatch.incrementAndGet();
                    }
                    else {
                        rejectInvalidJoinOrder();
                    }
                });
                // Example: joining t2 after t1 with ON t1.a = t2.b counts 1 and 1 and passes; ON
                // t2.a = t2.b counts 2 and 0 and is rejected.
                if (firstMatch.get() != 1 || secondMatch.get() != 1) {
                    rejectInvalidJoinOrder();
                }
            }
        });
    }

    @Override
    void visitJoin(JoinClause join) {
        String fromName = join.getEffectiveName();
        if (tableNames.contains(fromName)) {
            throw new IllegalArgumentException(getClauseName() + " clause contains more than one reference to " + fromName);
        }
        tableNames.add(fromName);
        // A new visitor per join keeps each join's column set separate.
        new JoinClause2(getQueryContext()).applyJoin(join);
        joins.add(join);
    }

    private void rejectInvalidJoinOrder() {
        throw new IllegalArgumentException(getClauseName() + " clause currently supports JOIN expressions which reference only previously encountered tables, e.g.\n" +
            "FROM t1 JOIN t2 ON t1.a = t2.b JOIN t3 ON t2.c = t3.d");
    }


}
