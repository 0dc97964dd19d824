/*
 * Turns a parsed SQL statement into a QueryContext. Each visitXxx override sends its node to the
 * buildQuery overload of the same type. Only SELECT forms are built: statement-level builders
 * visit the single select core, which reaches buildSelect through visitSelectCore or
 * visitSelectOrValues, then re-wrap the result and apply LIMIT and ORDER BY. buildSelect fills
 * sources, filters, grouping, DISTINCT and result columns using the sub-visitors held in fields,
 * and every other statement kind throws UnsupportedStatementException.
 */
package t3.utils.mongosql;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;

import t3.utils.mongo.sql.parser.SqlParser.AlterTableStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.AnalyzeStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.AttachStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.BeginStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.CommitStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.CompoundSelectStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.CreateIndexStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.CreateTableStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.CreateTriggerStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.CreateViewStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.CreateVirtualTableStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.DeleteLimitedStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.DeleteStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.DetachStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.DropIndexStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.DropTableStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.DropTriggerStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.DropViewStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.FactoredSelectStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.GroupByClauseContext;
import t3.utils.mongo.sql.parser.SqlParser.HavingClauseContext;
import t3.utils.mongo.sql.parser.SqlParser.InsertStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.JoinSourceContext;
import t3.utils.mongo.sql.parser.SqlParser.LimitClauseContext;
import t3.utils.mongo.sql.parser.SqlParser.OrderByClauseContext;
import t3.utils.mongo.sql.parser.SqlParser.PragmaStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.ReindexStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.ReleaseStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.ResultColumnsContext;
import t3.utils.mongo.sql.parser.SqlParser.RollbackStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.SavepointStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.SelectCoreContext;
import t3.utils.mongo.sql.parser.SqlParser.SelectOrValuesContext;
import t3.utils.mongo.sql.parser.SqlParser.SelectStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.SimpleSelectStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.UpdateLimitedStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.UpdateStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.VacuumStmtContext;
import t3.utils.mongo.sql.parser.SqlParser.WhereClauseContext;

/**
 * This is a thin-wrapper around ANTLR visitor/parser.
 *
 * <p/>
 * Parses SQL to produce sequence of steps (select, join, sort, limit, etc.).
 *
 */
public class SqlPlanBuilder extends SqlVisitorBase {

    /**
     * These initializers run after super(sql) returns, so each sub-visitor receives the sql value
     * the base constructor has stored. The sub-visitors are shared by every query this builder
     * handles.
     */
    private FromClauseVisitor sourceVisitor = new FromClauseVisitor(sql);
    /**
     * Used by applyOptionalClause to build the ORDER BY expression.
     */
    private OrderByVisitor columnVisitor = new OrderByVisitor(sql);
    /**
     * Handles WHERE, the joined form of WHERE, and HAVING; its joined flag is state that
     * buildSelect switches on and back off.
     */
    private FilterVisitor filterVisitor = new FilterVisitor(sql);
    private ResultColumnBuilder resultVisitor = new ResultColumnBuilder(sql);
    private LimitVisitor limitVisitor = new LimitVisitor(sql);
    /**
     * Used by buildSelect to build the GROUP BY expression.
     */
    private GroupByClause orderVisitor = new GroupByClause(sql);

    SqlPlanBuilder(String sql) {
        super(sql);
    }

    /**
     * A null clause means the statement has no LIMIT, and the target keeps its defaults. Each half
     * of the pair is applied only when non-null, so a pair of (10, 5) sets limit 10 and offset 5,
     * while (10, null) leaves the offset untouched.
     */
    private void applyLimit(QueryContext target, LimitClauseContext ctx) {
        if (ctx == null) {
            return;
        }
        Pair<Long, Long> result = limitVisitor.visitLimit(ctx);
        if (result.getFirst() != null) {
            target.setLimit(result.getFirst());
        }
        if (result.getSecond() != null) {
            target.setOffset(result.getSecond());
        }
    }

    /**
     * Skips a missing ORDER BY clause; otherwise it stores the expression built by columnVisitor
     * on the context.
     */
    private void applyOptionalClause(QueryContext context, OrderByClauseContext optionalContext) {
        if (optionalContext == null) {
            return;
        }
        context.setOrderBy((Expression) columnVisitor.visit(optionalContext));
    }

    /**
     * WITH and multiple select cores are rejected before the try block, so those exceptions reach
     * the caller without going through wrapError. Inside the try, every failure, including the
     * sub-visitors' own exceptions, is passed through wrapError with this statement as the node.
     */
    public QueryContext buildQuery(SelectStmtContext ctx) {
        if (ctx.withClause() != null) {
            throw new OwnedQueryException(this, ctx, "WITH clause is not supported");
        }
        if (ctx.selectCore().size() > 1) {
            throw new UnsupportedStatementException(this, ctx, "Compound SELECT");
        }
        try {
            // visit dispatches the single core to visitSelectCore, whose QueryContext is wrapped
            // again with this statement node before LIMIT and ORDER BY are applied to the outer
            // context.
            QueryContext qCtx = new QueryContext((QueryContext) visit(ctx.selectCore(0)), this.sql, ctx);
            applyLimit(qCtx, ctx.limitClause());
            applyOptionalClause(qCtx, ctx.orderByClause());
            return qCtx;
        } catch(Exception e) {
            throw wrapError(ctx, e);
        }
    }

    /**
     * Builds the context for one select core. Sources are set first because isJoined, which
     * decides whether the joined filter is needed, is read only after that. WHERE, GROUP BY with
     * HAVING, DISTINCT and result columns follow, and any exception is passed through wrapError
     * with the core node.
     */
    private QueryContext buildSelect(
            ParserRuleContext ctx,
            JoinSourceContext sourceCtx4From,
            ResultColumnsContext resultCtx4Select,
            boolean isDistinct,
            GroupByClauseContext groupCtx,
            WhereClauseContext filterCtx) {
        try {
            QueryContext qCtx = new QueryContext(this.sql, ctx);
            // The FROM visitor returns an untyped List, which is wrapped into an ExpressionList as
            // the query's sources.
            List mongoJoin = (List) sourceVisitor.visit(sourceCtx4From);
            qCtx.setSources(new ExpressionList(mongoJoin));
            if (filterCtx != null) {
                qCtx.setFilter((Expression) filterVisitor.visit(filterCtx));
                if (qCtx.isJoined()) {
                    // the filter is visited a second time in join mode
                    filterVisitor.setJoined(qCtx.isJoined());
                    qCtx.setJoinFilter((Expression) filterVisitor.visit(filterCtx));
                    // The flag goes back to false because filterVisitor is shared; otherwise the
                    // HAVING visit below, and later queries, would run in join mode.
                    filterVisitor.setJoined(false);
                }
            }
            // HAVING is reached only through the GROUP BY clause node, so a statement without
            // GROUP BY has no HAVING processed here.
            if (groupCtx != null) {
                // HAVING is visited by the filter visitor, as WHERE is.
                qCtx.setGroupBy((Expression) orderVisitor.visit(groupCtx));
                HavingClauseContext having = groupCtx.havingClause();
                if (having != null) {
                    qCtx.setHaving((Expression) filterVisitor.visit(having.expression()));
                }
            }
            // The DISTINCT flag is set whether it is true or false, so the context always gets an
            // explicit value.
            qCtx.setDistinct(isDistinct);
            // Yields either a StarExpression for * or an ExpressionList of the selected columns.
            qCtx.setResultColumns((Expression) resultVisitor.visit(resultCtx4Select));
            return qCtx;
        } catch(Exception e) {
            throw wrapError(ctx, e);
        }
    }

    /**
     * A missing FROM clause is rejected before buildSelect runs; DISTINCT counts as present only
     * when its keyword node exists.
     */
    public QueryContext buildQuery(SelectCoreContext ctx) {
        if (ctx.joinSource() == null) {
            throw new OwnedQueryException(this, ctx, "FROM clause must be present");
        }
        return buildSelect(ctx, ctx.joinSource(), ctx.resultColumns(), ctx.distinctKeyword() != null,
                ctx.groupByClause(), ctx.whereClause());
    }

    /**
     * A simple select has one core, so there is no compound check here, and no WITH check is made
     * either. The core's context is wrapped with this statement node before LIMIT and ORDER BY are
     * applied.
     */
    public QueryContext buildQuery(SimpleSelectStmtContext ctx) {
        try {
            QueryContext queryContext = new QueryContext((QueryContext)visit(ctx.selectCore()), this.sql, ctx);
            applyLimit(queryContext, ctx.limitClause());
            applyOptionalClause(queryContext, ctx.orderByClause());
            return queryContext;
        } catch(Exception e) {
            throw wrapError(ctx, e);
        }
    }

    /**
     * Same steps as the SelectStmt overload but without the WITH check; more than one core is
     * rejected before the try block, so that exception is not wrapped.
     */
    public QueryContext buildQuery(FactoredSelectStmtContext ctx) {
        if (ctx.selectCore().size() > 1) {
            throw new UnsupportedStatementException(this, ctx, "Compound SELECT");
        }
        try {
            QueryContext qCtx = new QueryContext((QueryContext)visit(ctx.selectCore(0)), this.sql, ctx);
            applyLimit(qCtx, ctx.limitClause());
            applyOptionalClause(qCtx, ctx.orderByClause());
            return qCtx;
        } catch(Exception e) {
            throw wrapError(ctx, e);
        }
    }

    /**
     * Same as the SelectCore overload: FROM is required and the pieces are handed to buildSelect.
     */
    public QueryContext buildQuery(SelectOrValuesContext ctx) {
        if (ctx.joinSource() == null) {
            throw new OwnedQueryException(this, ctx, "FROM clause must be present");
        }
        return buildSelect(ctx, ctx.joinSource(), ctx.resultColumns(), ctx.distinctKeyword() != null, ctx.groupByClause(), ctx.whereClause());
    }

    /**
     * This overload and all the others below it only throw UnsupportedStatementException naming
     * the statement kind; they return QueryContext so that every overload has the same shape.
     */
    public QueryContext buildQuery(CompoundSelectStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "Compound SELECT");
    }

    public QueryContext buildQuery(InsertStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "INSERT/REPLACE");
    }

    public QueryContext buildQuery(UpdateStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "UPDATE");
    }

    /**
     * The limited form reports the same "UPDATE" name as the plain UPDATE, so error messages do
     * not tell them apart.
     */
    public QueryContext buildQuery(UpdateLimitedStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "UPDATE");
    }

    public QueryContext buildQuery(AlterTableStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "ALTER TABLE");
    }
    public QueryContext buildQuery(CreateIndexStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE INDEX");
    }
    public QueryContext buildQuery(CreateTableStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE TABLE");
    }
    public QueryContext buildQuery(CreateTriggerStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE TRIGGER");
    }
    public QueryContext buildQuery(CreateViewStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE VIEW");
    }
    public QueryContext buildQuery(DeleteStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DELETE");
    }
    /**
     * The limited form reports the same "DELETE" name as the plain DELETE.
     */
    public QueryContext buildQuery(DeleteLimitedStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DELETE");
    }
    public QueryContext buildQuery(DropIndexStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DROP INDEX");
    }
    public QueryContext buildQuery(DropTableStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DROP TABLE");
    }
    public QueryContext buildQuery(DropTriggerStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DROP TRIGGER");
    }
    public QueryContext buildQuery(DropViewStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DROP VIEW");
    }
    public QueryContext buildQuery(ReindexStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "REINDEX");
    }
    public QueryContext buildQuery(RollbackStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "ROLLBACK");
    }
    public QueryContext buildQuery(SavepointStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "SAVEPOINT");
    }
    public QueryContext buildQuery(PragmaStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "PRAGMA");
    }
    public QueryContext buildQuery(ReleaseStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "RELEASE");
    }
    public QueryContext buildQuery(VacuumStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "VACUUM");
    }
    public QueryContext buildQuery(AnalyzeStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "ANALYZE");
    }
    public QueryContext buildQuery(CommitStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "COMMIT/END");
    }
    public QueryContext buildQuery(CreateVirtualTableStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "CREATE VIRTUAL TABLE");
    }
    public QueryContext buildQuery(DetachStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "DETACH");
    }
    public QueryContext buildQuery(AttachStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "ATTACH");
    }
    public QueryContext buildQuery(BeginStmtContext ctx) {
        throw new UnsupportedStatementException(this, ctx, "BEGIN");
    }

    /**
     * Each override returns the QueryContext from the matching buildQuery overload; the overload
     * is chosen at compile time by the static type of ctx, and the Object return type matches the
     * visitor signature.
     */
    @Override
    public Object visitSelectOrValues(SelectOrValuesContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitVacuumStmt(VacuumStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitUpdateLimitedStmt(UpdateLimitedStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitUpdateStmt(UpdateStmtContext ctx) {
        return buildQuery(ctx);
    }
    /**
     * Reached through visit(selectCore) from the statement-level builders, so this is where their
     * inner QueryContext is built.
     */
    @Override
    public Object visitSelectCore(SelectCoreContext q) {
        return buildQuery(q);
    }
    /**
     * Entry point for a full SELECT statement, which can carry WITH, LIMIT and ORDER BY around its
     * core.
     */
    @Override
    public Object visitSelectStmt(SelectStmtContext q) {
        return buildQuery(q);
    }
    @Override
    public Object visitSimpleSelectStmt(SimpleSelectStmtContext s) {
        return buildQuery(s);
    }
    @Override
    public Object visitSavepointStmt(SavepointStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitRollbackStmt(RollbackStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitReleaseStmt(ReleaseStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitReindexStmt(ReindexStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitPragmaStmt(PragmaStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitInsertStmt(InsertStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitFactoredSelectStmt(FactoredSelectStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitDropViewStmt(DropViewStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitDropTriggerStmt(DropTriggerStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitDropTableStmt(DropTableStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitDropIndexStmt(DropIndexStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitDetachStmt(DetachStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitDeleteLimitedStmt(DeleteLimitedStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitDeleteStmt(DeleteStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitCreateVirtualTableStmt(CreateVirtualTableStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitCreateViewStmt(CreateViewStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitCreateTriggerStmt(CreateTriggerStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitCreateTableStmt(CreateTableStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitCreateIndexStmt(CreateIndexStmtContext ctx) {
        return buildQuery(ctx);
    }
    /**
     * Compound selects are rejected outright, even though the other select forms also refuse more
     * than one core on their own.
     */
    @Override
    public Object visitCompoundSelectStmt(CompoundSelectStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitCommitStmt(CommitStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitBeginStmt(BeginStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitAttachStmt(AttachStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitAnalyzeStmt(AnalyzeStmtContext ctx) {
        return buildQuery(ctx);
    }
    @Override
    public Object visitAlterTableStmt(AlterTableStmtContext ctx) {
        return buildQuery(ctx);
    }
}
