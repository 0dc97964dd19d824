/*
 * Validates the SELECT list: visiting records identifiers, aggregates and * in order after
 * checking names resolve. resolve then drops identifiers matched by findMatchingIdentifiers,
 * enforces the rules for *, GROUP BY and mixing aggregates with columns, and stores the items in
 * the QueryContext. GROUP BY is read from the context, so it must be set before resolve.
 */
package t3.utils.mongosql;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Visitor that validates the SELECT clause and stores its items in the query context.
 */
public class SelectClause extends ClauseVisitor {

    @Override
    protected String getClauseName() {
        return "SELECT";
    }

    /**
     * A list, so select order and repeated items are kept.
     */
    private List<Expression> selectItems = new LinkedList<>();
    private Set<Identifier> identifiers = new HashSet<>();
    private Set<AggregateFunction> aggregates = new HashSet<>();

    public SelectClause(QueryContext queryContext) {
        super(queryContext);
    }

    public void resolve(Expression selectItems) {
        selectItems.accept(this);

        // Each match leaves the set and, through the empty while loop, every occurrence leaves the
        // item list, since remove drops only one at a time.
        findMatchingIdentifiers(identifiers).forEach(identifier -> {
            identifiers.remove(identifier);
            while (this.selectItems.remove(identifier)) ;
        });

        if (this.selectItems.stream().filter(item -> item instanceof StarExpression).count() > 0) {
            if (this.selectItems.size() != 1) {
                throw new IllegalArgumentException("SELECT clause may not contain * along with any other expression");
            }
            if (getQueryContext().getGroupBy() != null) {
                throw new IllegalArgumentException("cannot SELECT * FROM GROUP BY");
            }
        }
        else if (getQueryContext().getGroupBy() != null) {
            this.identifiers.forEach(identifier -> {
                if (!getQueryContext().getGroupBy().contains(identifier)) {
                    throw new IllegalArgumentException("SELECT clause may not contain " +
                        identifier + " which is not in GROUP BY clause");
                }
            });
        }
        else if (identifiers.isEmpty()) {
            // Reached with aggregates only, e.g. SELECT COUNT(*), MAX(a), and records an empty
            // GROUP BY set.
            getQueryContext().setGroupBy(new HashSet<>());
        }
        else if (!aggregates.isEmpty()) {
            // Identifiers alone without GROUP BY pass; only the mix with aggregates is rejected.
            throw new IllegalArgumentException("SELECT clause may not contain both identifiers and aggregates without GROUP BY clause");
        }

        getQueryContext().setSelectItems(this.selectItems);
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        checkResolvable(identifier);
        identifiers.add(identifier);
        selectItems.add(identifier);
    }

    @Override
    void visitAggregate(AggregateFunction aggregate) {
        checkAggregate(aggregate);
        aggregates.add(aggregate);
        selectItems.add(aggregate);
    }

    @Override
    void visitStar(StarExpression star) {
        selectItems.add(star);
    }
}
