/*
 * Runs a QueryPlan against a SQL database and serves the result as a DocumentSource. The
 * constructor checks field names. start acquires a connection, validates the plan against live
 * metadata and opens a cursor over the root dataset. createReader hands this executor, the root
 * source, the root node and the projection to a SqlDocumentReader. Nested parts of the plan are
 * resolved over whole lists of rows: fetchNodeValues expands each parent row into one row per
 * child match, populateRows attaches single joined records, and resolveMappings and
 * resolveExpressionValues turn rows into values keyed by the row they came from.
 */
package t3.utils.al.exec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.veltavio.NoSqlAdapter;
import t3.veltavio.ReadOptions;
import t3.veltavio.SqlBuilder;
import t3.veltavio.TableIdentifier;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connection.ResultCursor;
import app.veltavio.oracle.BaseSqlDialect;
import t3.veltavio.provider.ConnectionSource;
import t3.veltavio.provider.ConnectionWrapper;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.record.SqlRecord;
import t3.veltavio.options.ColumnSpec;
import t3.utils.ListUtils;
import t3.utils.al.ChildrenNode;
import t3.utils.al.ColumnNode;
import t3.utils.al.ExpressionNode;
import t3.utils.al.JoinSpec;
import t3.utils.al.MetadataProvider;
import t3.utils.al.Node2;
import t3.utils.al.ParentNode;
import t3.utils.al.QueryDataset;
import t3.utils.al.QueryPlan;
import t3.utils.al.RelationNode;
import t3.utils.al.Source2;
import t3.utils.al.TableDataset;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.Issues;
import t3.utils.al.validation.SchemaValidator;
import t3.utils.connman.ConnectionException;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentTreeBuilder;
import t3.utils.export.errors.ExportFailure;
import t3.utils.export.errors.ExportFormatException;
import t3.utils.export.errors.ExportIoException;
import t3.utils.transfer.source.ExportException;
import t3.utils.docsource.DocumentReader;
import t3.utils.docsource.DocumentSource;

public class SqlNodeExecutor implements DocumentSource {
    /**
     * Value meaning no limit for statementLimit and maxRows; the shorter constructors pass the
     * same -1 literal.
     */
    public static final int UNLIMITED = -1;
    /**
     * Counts only the root table query built in start. A QueryDataset root does not increment
     * it.
     */
    public int queryCount = 0;
    private final ConnectionSource connectionSource;
    /**
     * Set only in start; if acquire throws it stays null, and close then skips the release.
     */
    private DatabaseConnection database;
    private MapReduceEditor session;
    final ReadOptions sqlParams;
    private final QueryPlan plan;
    // Fetch size of the main query and number of parent rows per child query
    private final int batchSize = 5000;
    /**
     * Limit put on the generated root table query only; a QueryDataset root runs its own SQL
     * without it, and child lookups are not limited by it.
     */
    final int statementLimit;
    /**
     * Caps how many results fetchNodeValues keeps for each parent row; -1 keeps all of them.
     */
    private final int maxRows;
    ResultCursor resultSet;
    /**
     * Dataset name to the Set of column names to read from it, taken from the plan in start.
     */
    private Map tableColumns;

    /**
     * Uses no statement limit and no cap on results per parent row.
     */
    public SqlNodeExecutor(ConnectionSource connectionSource,
                           QueryPlan plan, ReadOptions sqlParams) {
        this(connectionSource, plan, sqlParams, -1, -1);
    }

    public SqlNodeExecutor(DatabaseConnection database,
                           QueryPlan plan, ReadOptions sqlParams) {
        this(database, plan, sqlParams, -1, -1);
    }

    /**
     * Wraps the single connection in a ConnectionWrapper, so the rest of the class only deals with
     * a ConnectionSource.
     */
    public SqlNodeExecutor(DatabaseConnection database,
                           QueryPlan plan, ReadOptions queryParams,
                           int statementLimit, int maxRows) {
        this(new ConnectionWrapper(database), plan,
                queryParams, statementLimit, maxRows);
    }

    public SqlNodeExecutor(ConnectionSource connectionSource,
                           QueryPlan plan, ReadOptions queryParams,
                           int statementLimit, int maxRows) {
        this.connectionSource = connectionSource;
        this.plan = plan;
        this.sqlParams = queryParams;
        this.statementLimit = statementLimit;
        this.maxRows = maxRows;
        // Runs the DocumentTreeBuilder name check over the field names of every ChildrenNode in
        // the plan, before any connection is acquired.
        DocumentTreeBuilder docTreeBuilder = new DocumentTreeBuilder(queryParams);
        List<ChildrenNode> childNodes =
                (List<ChildrenNode>) ListUtils.ofType(plan.getAllNodes(), ChildrenNode.class);
        for (ChildrenNode node : childNodes)
            docTreeBuilder.validateNames(node.getFieldNames());
    }

    /**
     * Acquires the connection, validates the plan against live metadata, then opens the root
     * cursor. tableColumns and session are only set here, so the lookup methods below need start
     * to have run first.
     */
    @Override
    public void start(Consumer out) {
        try {
            // Both kinds of acquisition failure are rethrown as ExportException, and session is
            // only built once a connection exists.
            database = connectionSource.acquire();
            session = new MapReduceEditor(database);
        } catch (InterruptedException e) {
            throw new ExportException(e);
        } catch (ConnectionException e) {
            throw new ExportException(e);
        }

        SchemaValidator subject = new SchemaValidator(new MetadataProvider(database));
        // IssueList keeps only ERROR-severity issues, so warnings never stop the export here.
        Issues issues = subject.validate(plan);
        if (issues.hasErrors()) {
            // Joins all error messages, one per line, into one exception message; Issue.toString
            // returns just the message.
            String message = (String) issues.getErrors().stream()
                    .map(issue -> ((Issue) issue).toString()).collect(Collectors.joining(System.lineSeparator()));
            throw new ExportException(message);
        }

        tableColumns = plan.getColumnsByTable();
        Source2 source = plan.getRoot().getJoinSpec().getSource();
        final String sql;
        // A table root gets a generated SELECT of exactly the plan's columns for that table, with
        // statementLimit passed as its limit; a query root runs its SQL text unchanged.
        if (source instanceof TableDataset) {
            String schemaName = ((TableDataset) source).getSchemaName();
            String catalogName = ((TableDataset) source).getCatalogName();
            String tableName = ((TableDataset) source).getTableName();
            BaseSqlDialect builder = database.createStatementBuilder();
            // Schema and catalog are set on the builder before the query is built, so the table
            // name is resolved in them.
            builder.setSchemaAndCatalog(schemaName, catalogName);
            out.accept("Performing SQL query...");
            // Column order follows the iteration order of the Set; a table with no listed columns
            // gives an empty column list.
            SqlBuilder resultingQuery = builder.selectQuery(SelectQuery.fromColumns(List.copyOf(
                    getTableColumns(source.getName()))).setTableName(tableName)
                    .setLimit(statementLimit));
            queryCount++;
            sql = resultingQuery.bind().toSqlString();
        } else if (source instanceof QueryDataset) {
            sql = ((QueryDataset) source).getQuery();
        } else {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        // The root cursor fetches batchSize rows at a time.
        resultSet = database.openCursor(sql, batchSize);
    }

    private Set getTableColumns(String tableName) {
        // A dataset the plan lists no columns for gives an empty set, which fetchNodeValues treats
        // as nothing to fetch.
        return (Set) tableColumns.getOrDefault(tableName, Collections.emptySet());
    }

    @Override
    public void close() throws Exception {
        Logger.debug("Total queries: " + queryCount);
        // The cursor is closed before the connection goes back to its source.
        if (resultSet != null) {
            resultSet.close();
        }
        if (database != null) {
            connectionSource.release();
        }
    }

    @Override
    public long count() {
        return -2L;
    }

    @Override
    public String getDisplayString() {
        Source2 source = this.plan.getDisplaySource();
        // Formats as "name @ connection", using the qualified table name for a table source and
        // the plain source name for any other.
        return source instanceof TableDataset ?
                String.format("%s @ %s",
                        ((TableDataset) source).getQualifiedName(),
                        this.connectionSource.getConnectionInfo().getDisplayName(true)) :
                String.format("%s @ %s",
                        source.getName(),
                        this.connectionSource.getConnectionInfo().getDisplayName(true));
    }

    @Override
    public DocumentReader createReader() {
        RelationNode first = this.plan.getRoot();
        ChildrenNode tail = this.plan.getProjection();

        Source2 rootSource = first.getJoinSpec().getSource();

        return new SqlDocumentReader(this, rootSource, first, tail);
    }

    /**
     * Attaches one-to-one joined records: for each column node of the join spec, one
     * ColumnResolver lookup covers all rows, and each row with matches stores the first match
     * under the column source's name. Rows without a match get no record, so
     * resolveExpressionValues later skips them.
     */
    private void populateRows(List rows, JoinSpec node) {
        for (ColumnNode column : (List<ColumnNode>) node.getColumnNodes()) {
            Source2 source2 = column.getColumnSource();
            // The cast requires every column source to be a TableDataset.
            TableIdentifier spec = ((TableDataset) source2).getTableIdentifier();
            ColumnResolver resolver = new ColumnResolver(
                    column.getParentDataset(), spec, column.getJoinConditions(),
                    getTableColumns(source2.getName()), rows
            );
            resolver.resolve(session);

            for (ContextItem item : (List<ContextItem>) resolver.results) {
                if (!item.matches.isEmpty()) {
                    item.row.putRecord(source2.getName(), (SqlRecord) item.matches.get(0));
                }
            }
        }
    }

    /**
     * Resolves a one-to-many child dataset for the given parent rows and returns a map from each
     * input row, in input order, to an ItemType holding the child node's results for that row.
     */
    private Map fetchNodeValues(ParentNode parent,
                                List rows) throws ExportFailure {
        JoinSpec spec = parent.getJoinSpec();
        Source2 source2 = spec.getSource();
        Set columnNames = getTableColumns(source2.getName());

        // No query is run and an empty map is returned when the plan lists no columns for the
        // child dataset.
        if (columnNames.isEmpty())
            return new HashMap();

        TableIdentifier spec2 = ((TableDataset) source2).getTableIdentifier();
        List expandedRows = new ArrayList();
        Map rowMap = new LinkedHashMap();
        int offset = 0;

        // Rows go to the resolver in slices of batchSize, stride becoming the next offset; with
        // 12000 rows the slices are 0-4999, 5000-9999 and 10000-11999.
        while (offset < rows.size()) {
            int stride = offset + this.batchSize;
            List remainingRows = new ArrayList();
            int i = offset;

            for (; i < stride && i < rows.size(); ++i) {
                DataRow row = (DataRow) rows.get(i);
                remainingRows.add(row);
            }

            ColumnResolver c = new ColumnResolver(
                    spec.getParentName(), spec2,
                    spec.getConditions(), columnNames,
                    remainingRows
            );
            c.resolve(this.session);

            for (ContextItem item : (List<ContextItem>) c.results) {
                for (SqlRecord result : (List<SqlRecord>) item.matches) {
                    // Each match gives a new row made of the parent's values plus the child
                    // record, so a parent with three matches yields three expanded rows; rowMap
                    // records which input row each came from.
                    DataRow row = new DataRow(item.row.values);
                    row.putRecord(source2.getName(), result);
                    expandedRows.add(row);
                    rowMap.put(row, item.row);
                }
            }

            offset = stride;
        }

        // Joined single records are attached to the expanded rows before the child node reads
        // them.
        populateRows(expandedRows, spec);
        Map x = null;
        Node2 node2 = parent.getChild();

        // The child node decides what each expanded row produces; a null child leaves x null, so
        // every input row ends with an empty ItemType.
        if (node2 instanceof ChildrenNode) {
            ChildrenNode list = (ChildrenNode) node2;
            x = this.resolveMappings(expandedRows, list.getMappings());
        } else if (node2 instanceof ExpressionNode) {
            ExpressionNode expr = (ExpressionNode) node2;
            x = this.resolveExpressionValues(expandedRows, expr);
        } else if (node2 instanceof ParentNode) {
            ParentNode singleton = (ParentNode) node2;
            x = this.fetchNodeValues(singleton, expandedRows);
        } else if (node2 != null) {
            Logger.error("Unexpected Node type: " + node2.getClass().getCanonicalName());
        }

        // Every input row gets an entry, even with no child matches, in its original order.
        Map reconstructed = new LinkedHashMap();

        for (DataRow row : (List<DataRow>) rows) {
            reconstructed.put(row, new ItemType());
        }

        if (x != null) {
            for (Map.Entry entry : (Set<Map.Entry>) x.entrySet()) {
                DataRow key = (DataRow) entry.getKey();
                DataRow original = (DataRow) rowMap.get(key);
                ItemType itemType = (ItemType) reconstructed.get(original);
                // With maxRows 2 and five results for one parent, only the first two in x's
                // iteration order are added.
                if (this.maxRows == -1 || this.maxRows > itemType.size()) {
                    itemType.addResult((CheckResult) entry.getValue());
                }
            }
        }

        return reconstructed;
    }

    /**
     * Builds one MappingResult per row, keyed by that row in input order, then fills it by mapping
     * kind: expression values first, then nested ChildrenNode mappings over the same rows, then
     * ParentNode mappings through fetchNodeValues. A name whose resolver returns no entry for a
     * row receives no put for that row.
     */
    final Map resolveMappings(List rows,
                              List mappings) throws ExportFailure {
        // Mapping keys in declaration order, given to every MappingResult when it is created.
        List<String> orderedNames = (List) mappings.stream()
                .map(pair -> ((Pair) pair).getKey())
                .collect(Collectors.toList());
        Map<String, List<Pair>> expressionNodes = (Map) filterExpressions(mappings)
                .stream()
                .collect(Collectors.groupingBy((pair) ->
                    ((ExpressionNode) ((Pair) pair).getValue()).getSourceColumn().getSourceName()
                ));

        Map reconstructed = new LinkedHashMap();
        Iterator rowIterator = rows.iterator();

        while(rowIterator.hasNext()) {
            DataRow row = (DataRow)rowIterator.next();
            reconstructed.put(row, new MappingResult(orderedNames));
        }

        List expressionPairs = filterExpressions(mappings);
        Iterator pairsIterator = expressionPairs.iterator();

        while(pairsIterator.hasNext()) {
            Pair pair = (Pair)pairsIterator.next();
            String name = (String)pair.getKey();
            ExpressionNode expression = (ExpressionNode)pair.getValue();
            Map resolvedValues = this.resolveExpressionValues(rows, expression);
            Iterator resultsIterator = resolvedValues.entrySet().iterator();

            while(resultsIterator.hasNext()) {
                Map.Entry result = (Map.Entry)resultsIterator.next();
                DataRow row = (DataRow)result.getKey();
                ScriptHost value = (ScriptHost)result.getValue();
                MappingResult mapResult = (MappingResult)reconstructed.get(row);
                mapResult.putValue(name, value);
            }
        }

        List mapPairs = filterChildrenNodes(mappings);
        Iterator childrenIterator = mapPairs.iterator();

        while(childrenIterator.hasNext()) {
            Pair pair = (Pair)childrenIterator.next();
            String name = (String)pair.getKey();
            ChildrenNode list = (ChildrenNode)pair.getValue();
            // A nested ChildrenNode reuses the same rows, so it yields one nested result per row
            // rather than a list.
            Map resolvedValues = this.resolveMappings(rows, list.getMappings());
            Iterator resultsIterator = resolvedValues.entrySet().iterator();

            while(resultsIterator.hasNext()) {
                Map.Entry result = (Map.Entry)resultsIterator.next();
                DataRow row = (DataRow)result.getKey();
                CheckResult r = (CheckResult)result.getValue();
                MappingResult mapResult = (MappingResult)reconstructed.get(row);
                mapResult.putResult(name, r);
            }
        }

        List singletonPairs = filterParentNodes(mappings);
        Iterator singletonIterator = singletonPairs.iterator();

        while(singletonIterator.hasNext()) {
            Pair pair = (Pair)singletonIterator.next();
            String name = (String)pair.getKey();
            ParentNode singleton = (ParentNode)pair.getValue();
            // The returned map is keyed by these same row objects, so each lookup below finds the
            // row's MappingResult; if the child dataset has no columns the map is empty and the
            // name stays unset.
            Map resolvedValues = this.fetchNodeValues(singleton, rows);
            Iterator resultsIterator = resolvedValues.entrySet().iterator();

            while(resultsIterator.hasNext()) {
                Map.Entry result = (Map.Entry)resultsIterator.next();
                DataRow row = (DataRow)result.getKey();
                CheckResult r = (CheckResult)result.getValue();
                MappingResult mapResult = (MappingResult)reconstructed.get(row);
                mapResult.putResult(name, r);
            }
        }

        return reconstructed;
    }

    /**
     * Evaluates one expression per row by converting the row's record for the expression's source
     * dataset through NoSqlAdapter with one ColumnSpec named "placeholder" and reading that child
     * back. Rows without the record, or whose output has no placeholder child, get no entry;
     * conversion failures are stored as error values, so one bad row does not stop the rest.
     */
    private Map resolveExpressionValues(List rows,
                                        ExpressionNode expressionNode) throws ExportFailure {
        Map reconstructed = new LinkedHashMap();
        String columnName = expressionNode.getSourceColumn().getSourceName();
        Iterator rowIterator = rows.iterator();

        while(rowIterator.hasNext()) {
            DataRow row = (DataRow)rowIterator.next();
            SqlRecord value = row.getRecord(columnName);
            if (value != null) {
                try {
                    NoSqlAdapter adapter = new NoSqlAdapter(this.database.getSettings());
                    List specs = List.of(createPlaceholderNode(
                            "placeholder", expressionNode));
                    DocumentNode doc = adapter.convert(value, this.sqlParams, specs).getChild("placeholder");
                    if (doc != null) {
                        Object returnValue = doc.getValue();
                        reconstructed.put(row, ScriptHost.ofValue(returnValue));
                    }
                } catch (ExportIoException | ExportFormatException e) {
                    reconstructed.put(row, ScriptHost.ofError(e));
                }
            }
        }

        return reconstructed;
    }

    /**
     * Wraps the expression as a ColumnSpec under the given name, so the adapter output can be
     * looked up by that name.
     */
    static private ColumnSpec createPlaceholderNode(String name, ExpressionNode expressionNode) {
        return new ExpressionColumnSpec(expressionNode, name);
    }

    static private List filterExpressions(List pairs) {
        return filterByType(pairs, ExpressionNode.class);
    }

    static private List filterParentNodes(List pairs) {
        return filterByType(pairs, ParentNode.class);
    }

    static private List filterChildrenNodes(List pairs) {
        return filterByType(pairs, ChildrenNode.class);
    }

    /**
     * Keeps the pairs whose value is an instance of type, in their original order, rebuilt with
     * the key cast to String and the value to Node2.
     */
    static private List filterByType(List pairs, Class type) {
        return (List) pairs.stream()
                .filter((pair) -> type.isInstance(((Pair)pair).getValue()))
                .map((pair) -> new Pair((String)((Pair)pair).getKey(), (Node2) type.cast(((Pair)pair).getValue())))
                .collect(Collectors.toList());
    }
}
