/*
 * Collects one SELECT's clauses through setters, then toAggregate turns them into an aggregation
 * on the first table's collection. toAggregate hands this object to FromClause, GroupByBuilder,
 * SelectClause and HavingClause in turn, resets the derived fields they fill on every call, and
 * then assembles the stages from that state. The inner PipelineDocument visitor renders WHERE and
 * ORDER BY, using path so that column names match where each table's fields lie in the pipeline's
 * documents.
 */
package t3.utils.mongosql;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.query.command.AggregateQuery;
import t3.utils.query.command.CollectionAccess;

/**
 * The plan of one SELECT statement, as the visitors read it, and the aggregation pipeline it
 * becomes: the joins as $lookup and $unwind, WHERE as $match, GROUP BY (or aggregates alone, or
 * DISTINCT) as $group with the keys and aggregates projected back as columns, HAVING as a $match
 * after it, then ORDER BY, OFFSET and LIMIT, and the selected columns as $project.
 */
public class QueryContext extends ParsedQuery {

    private ExpressionList sources;
    private Expression filter;
    private Expression joinFilter;
    private Expression groupByExpression;
    private Expression havingExpression;
    private boolean distinct;
    private Expression resultColumns;
    private Expression orderBy;
    /**
     * null means the clause is absent; a set value becomes a $limit or $skip stage.
     */
    private Long limit;
    private Long offset;

    /* What toAggregate's clause checks find. */
    private Set<Identifier> groupKeys;
    private Document having;
    private List<Expression> selectItems;
    private Set<AggregateFunction> aggregates;
    private Set<Identifier> aliasedColumns;
    private List<JoinClause> joins;

    public QueryContext(String sql, ParserRuleContext ctx) {
        super(sql, ctx);
    }

    /**
     * The plan of a select core, placed at the statement that holds it.
     */
    public QueryContext(QueryContext core, String sql, ParserRuleContext ctx) {
        // Copies only the clause fields; the derived fields stay unset until toAggregate rebuilds
        // them.
        super(sql, ctx);
        sources = core.sources;
        filter = core.filter;
        joinFilter = core.joinFilter;
        groupByExpression = core.groupByExpression;
        havingExpression = core.havingExpression;
        distinct = core.distinct;
        resultColumns = core.resultColumns;
        orderBy = core.orderBy;
        limit = core.limit;
        offset = core.offset;
    }

    public void setSources(ExpressionList sources) {
        this.sources = sources;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public void setJoinFilter(Expression joinFilter) {
        this.joinFilter = joinFilter;
    }

    public boolean isJoined() {
        // Join mode depends on the FROM sources, not on the join list: two or more sources mean
        // joined.
        return sources != null && sources.size() > 1;
    }

    public void setGroupBy(Expression groupBy) {
        this.groupByExpression = groupBy;
    }

    /**
     * Grouping keys set by the SELECT check (an empty set: aggregates over all rows).
     */
    public void setGroupBy(Set<Identifier> keys) {
        // setGroupBy(Set) and setGroupKeys write the same field, which both getGroupBy and
        // getGroupByKeys read; the Expression overload of setGroupBy stores the raw clause
        // instead.
        this.groupKeys = keys;
    }

    /**
     * The grouping keys, or null when the statement does not group.
     */
    public Set<Identifier> getGroupBy() {
        return groupKeys;
    }

    public void setGroupKeys(Set<Identifier> keys) {
        this.groupKeys = keys;
    }

    public Set<Identifier> getGroupByKeys() {
        return groupKeys;
    }

    public void setHaving(Expression having) {
        this.havingExpression = having;
    }

    public void setHaving(Document having) {
        this.having = having;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void setResultColumns(Expression resultColumns) {
        this.resultColumns = resultColumns;
    }

    public void setSelectItems(List<Expression> selectItems) {
        this.selectItems = selectItems;
    }

    public void setAggregates(Set<AggregateFunction> aggregates) {
        this.aggregates = aggregates;
    }

    public void setAliasedColumns(Set<Identifier> aliasedColumns) {
        this.aliasedColumns = aliasedColumns;
    }

    public void setJoins(List<JoinClause> joins) {
        this.joins = joins;
    }

    public List<JoinClause> getJoins() {
        return joins;
    }

    /**
     * A column is unambiguous in a single-table query, or when it is qualified by a table of the
     * join.
     */
    public boolean isUnambiguous(String column) {
        // With tables u and o, "u.id" is unambiguous and "id" is not; the dot after the name keeps
        // "user.id" from matching a table named u.
        return joins == null || joins.size() <= 1
                || joins.stream().anyMatch(join -> column.startsWith(join.getEffectiveName() + "."));
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public void setOrderBy(Expression orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Checks the clauses and builds the pipeline, on the first table's collection; the caller sets
     * the database. A clause that cannot be translated throws with its reason.
     */
    @Override
    public CollectionAccess toAggregate() {
        // Derived state is reset first, so calling toAggregate again rebuilds it instead of adding
        // to the previous run's keys and aggregates.
        groupKeys = null;
        having = null;
        aggregates = new LinkedHashSet<>();
        // FROM goes first because path, used throughout, reads the first join; the clause checks
        // then run in statement order: GROUP BY, SELECT, HAVING.
        new FromClause(this).resolve(sources);
        if (groupByExpression != null) {
            new GroupByBuilder(this).collectKeys(groupByExpression);
        }
        new SelectClause(this).resolve(resultColumns);
        if (havingExpression != null) {
            new HavingClause(this).process(havingExpression);
        }
        // DISTINCT without GROUP BY groups on the selected plain fields: SELECT DISTINCT a, b
        // groups on a and b and projects them back, giving one row per pair.
        if (distinct && groupKeys == null) {
            groupKeys = new LinkedHashSet<>();
            selectItems.stream().filter(Expression::isField).forEach(item -> groupKeys.add((Identifier) item));
        }

        // joins.get(0) is the FROM table; the remaining joins are added in order as $lookup and
        // $unwind stages.
        AggregateQuery query = AggregateQuery.create(null, joins.get(0).getName());
        for (JoinClause join : joins.subList(1, joins.size())) {
            addJoin(query, join);
        }
        // In join mode joinFilter replaces filter, since its comparisons are $expr forms over both
        // tables' paths.
        Expression where = isJoined() ? joinFilter : filter;
        if (where != null) {
            query.addStage("$match", toDocument(Predicate2.dedupeAnd(where), "WHERE"));
        }
        if (groupKeys != null) {
            addGroup(query);
        }
        if (orderBy != null) {
            // Sort comes after the group stage, so ORDER BY names the columns projected there.
            query.addStage("$sort", toDocument(orderBy, "ORDER BY"));
        }
        if (offset != null) {
            // $skip precedes $limit, so OFFSET 10 LIMIT 5 returns rows 11 to 15.
            query.addStage("$skip", offset);
        }
        if (limit != null) {
            query.addStage("$limit", limit);
        }
        // Only without grouping and without *: grouping has already projected its columns, and *
        // keeps every field.
        if (groupKeys == null && selectItems.stream().noneMatch(item -> item instanceof StarExpression)) {
            Document projection = new Document();
            // Each item is cast to Identifier; SELECT t.a, b on table t projects {a: 1, b: 1, _id:
            // 0}.
            selectItems.forEach(item -> projection.append(path(((Identifier) item).columnName()), 1));
            // _id is excluded unless selected, since $project keeps it by default.
            if (!projection.containsKey("_id")) {
                projection.append("_id", 0);
            }
            query.addStage("$project", projection);
        }
        return query;
    }

    /**
     * $lookup of the joined table on its ON columns, and $unwind of the match under the table's
     * name (kept without a match for LEFT JOIN).
     */
    private void addJoin(AggregateQuery query, JoinClause join) {
        Document lookup = new Document("from", join.getName());
        // CROSS uses an empty sub-pipeline and no join fields, so every document of the other
        // table matches each row.
        if (join.getJoinType() == JoinType.CROSS) {
            lookup.append("pipeline", new ArrayList<>());
        } else {
            // The pair's second column is the local side, rendered with path, and the first gives
            // the foreign field.
            Pair<Identifier, Identifier> columns = join.findColumnPair();
            lookup.append("localField", path(columns.getSecond().columnName()))
                    .append("foreignField", columns.getFirst().getFieldName());
        }
        query.addStage("$lookup", lookup.append("as", join.getEffectiveName()));
        // $unwind gives one row per match; for LEFT JOIN preserveNullAndEmptyArrays keeps rows
        // with no match, while other join types drop them.
        query.addStage("$unwind", new Document("path", "$" + join.getEffectiveName())
                .append("preserveNullAndEmptyArrays", join.getJoinType() == JoinType.LEFT));
    }

    /**
     * $group on the keys with the aggregates, $project of the keys and aggregates as columns,
     * and HAVING as a $match on those columns.
     */
    private void addGroup(AggregateQuery query) {
        Document id = new Document();
        Document projection = new Document("_id", 0);
        for (Identifier key : groupKeys) {
            String column = path(key.columnName());
            // Dots become underscores inside _id: the key o.total of joined table o is grouped as
            // o_total and projected back to o.total from $_id.o_total.
            id.append(column.replace('.', '_'), "$" + column);
            projection.append(column, "$_id." + column.replace('.', '_'));
        }
        // With no keys, as with aggregates alone, the group is on null, giving one group over all
        // rows.
        Document group = new Document("_id", id.isEmpty() ? null : id);
        Set<AggregateFunction> all = new LinkedHashSet<>();
        selectItems.stream().filter(Expression::isAggregate).forEach(item -> all.add((AggregateFunction) item));
        // Select-list aggregates come first, then those the clause checks gathered; the
        // LinkedHashSet keeps first-seen order and adds an equal aggregate only once.
        all.addAll(aggregates);
        for (AggregateFunction aggregate : all) {
            // Each aggregate's output field is named by functionCall, which is also the projected
            // column and what PipelineDocument refers to with a $ in front.
            group.append(aggregate.functionCall(), aggregate.toBson());
            projection.append(aggregate.functionCall(), 1);
        }
        query.addStage("$group", group);
        query.addStage("$project", projection);
        if (having != null) {
            // HAVING filters after $project, so it matches the projected column names.
            query.addStage("$match", having);
        }
    }

    /**
     * A column's path in the pipeline's documents: the first table's columns are at the top
     * (its qualifier dropped), a joined table's under its name.
     */
    String path(String column) {
        String base = joins.get(0).getEffectiveName() + ".";
        // With first table t, "t.a" becomes "a" while "o.b" of a joined table stays, matching
        // where $unwind placed it.
        return column.startsWith(base) ? column.substring(base.length()) : column;
    }

    private Document toDocument(Expression expression, String clause) {
        PipelineDocument builder = new PipelineDocument();
        expression.accept(builder);
        Object document = builder.buildDocument();
        // The walk leaves a non-Document when the clause is a bare value, as in WHERE 1, which is
        // refused with the clause name.
        if (!(document instanceof Document)) {
            throw new IllegalArgumentException(clause + " clause must be a condition, not " + expression);
        }
        return (Document) document;
    }

    /**
     * Builds a filter or sort document: columns as their paths, aggregates as their columns.
     */
    private class PipelineDocument extends AbstractVisitor {

        @Override
        void visitConstant(LiteralExpression constant) {
            addOperand(constant.getValue());
        }

        /**
         * A field path of $expr ("$col") or a column named as a value.
         */
        @Override
        void visitIdentifier(Identifier identifier) {
            String name = identifier.columnName();
            // The $ marker is kept outside the path: with first table t, "$t.a" becomes "$a" and
            // "t.a" becomes "a".
            addOperand(name.startsWith("$") ? "$" + path(name.substring(1)) : path(name));
        }

        @Override
        void visitAggregate(AggregateFunction aggregate) {
            // Aggregates are read from the column addGroup created for them, named by
            // functionCall.
            addOperand("$" + aggregate.functionCall());
        }

        @Override
        void visitStar(StarExpression star) {
            // * and joins cannot appear inside a filter or sort.
            throw new IllegalArgumentException("unexpected " + star);
        }

        @Override
        void visitJoin(JoinClause join) {
            throw new IllegalArgumentException("unexpected " + join);
        }

        @Override
        void visitComparison(ComparisonExpression comparison, Expression operator) {
            addOperand(comparison.getOperator());
        }

        @Override
        void visitFieldExpression(FieldNameKey field, Expression identifier) {
            // A field key is rendered with path, like a column named as a value.
            addOperand(path(field.getName()));
        }

        @Override
        void visitFunctionCall(AggregateNode function, Expression aggregate) {
            addOperand(function.getAlias());
        }
    }
}
