/*
 * Walks a QueryPlan from its root and gathers validation issues, checking each source and join
 * against column names read through the owning SchemaValidator's MetadataProvider. A context map
 * from dataset name to Source2 holds the datasets visible at each point. A relation copies it,
 * adds its own source and its column sources, and hands a fresh copy to its child, so names added
 * lower in the tree never reach siblings or parents. Children mappings share their context, and
 * expressions are checked against the columns of the dataset they name. collect starts the walk
 * with an empty context and returns the list it fills.
 */
package t3.utils.al.validation;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.al.ChildrenNode;
import t3.utils.al.ColumnNode;
import t3.utils.al.ExpressionNode;
import t3.utils.al.JoinCondition;
import t3.utils.al.JoinSpec;
import t3.utils.al.Node2;
import t3.utils.al.Placeholder;
import t3.utils.al.PlanAnalyzer;
import t3.utils.al.QueryDataset;
import t3.utils.al.QueryPlan;
import t3.utils.al.RelationNode;
import t3.utils.al.Source2;
import t3.utils.al.TableDataset;
import t3.utils.datamodel.validation.errors.DatasetReadException;
import t3.utils.datamodel.validation.errors.JoinConditionException;
import t3.utils.datamodel.validation.errors.JoinPairException;
import t3.utils.datamodel.validation.errors.PlaceholderReadException;
import t3.utils.datamodel.validation.errors.SourceDatasetException;
import t3.utils.datamodel.validation.errors.UnresolvedDatasetException;
import t3.utils.datamodel.validation.errors.UnresolvedSourceColumnException;

class IssueCollector {
    private final List issues;
    private final PlanAnalyzer analyzer;
    private final QueryPlan plan;
    final SchemaValidator metadata;

    IssueCollector(SchemaValidator metadata, QueryPlan plan) {
        this.metadata = metadata;
        this.issues = new ArrayList();
        this.plan = plan;
        this.analyzer = new PlanAnalyzer(plan);
    }

    public List collect() {
        this.visitNode(this.plan.getRoot(), Collections.emptyMap());
        return this.issues;
    }

    /**
     * Nodes of any other type are skipped without adding an issue.
     */
    private void visitNode(Node2 node, Map context) {
        if (node instanceof RelationNode) {
            RelationNode relation = (RelationNode)node;
            this.visitRelation(relation, context);
        } else if (node instanceof ChildrenNode) {
            ChildrenNode children = (ChildrenNode)node;
            this.visitChildren(children, context);
        } else if (node instanceof ExpressionNode) {
            ExpressionNode expression = (ExpressionNode)node;
            this.visitExpression(expression, context);
        }

    }

    private void visitRelation(RelationNode relation, Map context) {
        Map copy = new HashMap(context);
        JoinSpec stage = relation.getJoinSpec();
        // When the analyzer finds a parent stage, its name must already be visible; this runs
        // before the stage's own source is added.
        if (this.analyzer.findParent(stage) != null && !copy.containsKey(stage.getParentName())) {
            this.issues.add(new UnresolvedDatasetException(stage, stage.getParentName()));
        }

        // A source that fails checkSource is left out of the context, so joins and expressions
        // naming it report issues too.
        if (checkSource(stage.getSource())) {
            copy.put(stage.getSource().getName(), stage.getSource());
        }

        if (!checkStage(stage, copy)) {
            this.issues.add(new JoinConditionException(stage));
        }

        Iterator columnIterator = stage.getColumnNodes().iterator();

        while(columnIterator.hasNext()) {
            ColumnNode column = (ColumnNode)columnIterator.next();
            // A column's parent must already be visible, which includes this stage's source and
            // column sources added by earlier columns, so the order of column nodes matters.
            if (!copy.containsKey(column.getParentDataset())) {
                this.issues.add(new UnresolvedDatasetException(stage, column.getParentDataset()));
            }

            if (checkSource(column.getColumnSource())) {
                copy.put(column.getColumnSource().getName(), column.getColumnSource());
            }

            if (!checkColumn(column, copy)) {
                this.issues.add(new JoinPairException(stage, column));
            }
        }

        if (relation.getJoinSpec() != null) {
            this.visitNode(relation.getChild(), new HashMap(copy));
        }

    }

    /**
     * An expression needs its source dataset in context and a non-empty column name; failing
     * either adds SourceDatasetException and stops. Otherwise the column must be among the
     * source's column names, and a metadata failure is logged and reported as an unresolved
     * column.
     */
    private void visitExpression(ExpressionNode expressionNode, Map context) {
        String name = expressionNode.getSourceColumn().getSourceName();
        if (!context.containsKey(name) || Strings.isNullOrEmpty(expressionNode.getSourceColumn().getColumnName())) {
            this.issues.add(new SourceDatasetException(expressionNode));
            return;
        }

        try {
            Source2 source = (Source2)context.get(name);
            Collection tableColumns = this.metadata.metadataProvider.getColumnNames(source);
            String columnName = expressionNode.getSourceColumn().getColumnName();
            if (!tableColumns.contains(columnName)) {
                this.issues.add(new UnresolvedSourceColumnException(expressionNode));
            }
        } catch (Exception e) {
            Logger.error("An error occurred while fetching SQL metadata", e);
            this.issues.add(new UnresolvedSourceColumnException(expressionNode));
        }

    }

    private void visitChildren(ChildrenNode list, Map context) {
        Iterator mappingIterator = list.getMappings().iterator();

        while(mappingIterator.hasNext()) {
            Pair matcher = (Pair)mappingIterator.next();
            this.visitNode((Node2)matcher.getValue(), context);
        }

    }

    /**
     * Placeholders are reported and rejected. Tables and query datasets pass only if their column
     * names can be read, the names themselves being discarded here; any other source type passes
     * unchecked.
     */
    private boolean checkSource(Source2 source) {
        if (source instanceof Placeholder) {
            this.issues.add(new PlaceholderReadException((Placeholder)source));
            return false;
        } else {
            if (source instanceof TableDataset) {
                TableDataset table = (TableDataset)source;

                try {
                    this.metadata.metadataProvider.getColumnNames(table);
                } catch (Exception e) {
                    this.issues.add(new DatasetReadException(table));
                    return false;
                }
            } else if (source instanceof QueryDataset) {
                QueryDataset table = (QueryDataset)source;

                try {
                    this.metadata.metadataProvider.getColumnNames(table);
                } catch (Exception e) {
                    this.issues.add(new DatasetReadException(table));
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * A null parent name means a root with no join and passes. Otherwise both datasets must be in
     * context, and every condition must name a parent column present in dataset1 and a child
     * column in dataset2; for a condition (id, parent_id) dataset1 needs id and dataset2 needs
     * parent_id. Null or empty conditions fail.
     */
    private boolean checkJoin(String dataset1, String dataset2, List conditions, Map context) {
        if (dataset1 == null) {
            return true;
        } else if (!context.containsKey(dataset1)) {
            return false;
        } else if (!context.containsKey(dataset2)) {
            return false;
        } else {
            List columns1 = new ArrayList();
            List columns2 = new ArrayList();

            try {
                columns1.addAll(this.metadata.metadataProvider.getColumnNames((Source2)context.get(dataset1)));
                columns2.addAll(this.metadata.metadataProvider.getColumnNames((Source2)context.get(dataset2)));
            } catch (Exception e) {
                // If metadata cannot be read, one or both lists stay empty, so any condition then
                // fails.
                Logger.error("An error occurred while fetching SQL metadata", e);
            }

            if (conditions != null && !conditions.isEmpty()) {
                return conditions.stream().allMatch((matcher) -> {
                    return columns2.contains(((JoinCondition)matcher).getChildColumn())
                            && columns1.contains(((JoinCondition)matcher).getParentColumn());
                });
            } else {
                return false;
            }
        }
    }

    private boolean checkColumn(ColumnNode column, Map context) {
        return this.checkJoin(column.getParentDataset(), column.getColumnSource().getName(), column.getJoinConditions(), context);
    }

    private boolean checkStage(JoinSpec stage, Map context) {
        return this.checkJoin(stage.getParentName(), stage.getSource().getName(), stage.getConditions(), context);
    }
}
