/*
 * Parses a whole SQL script once into ParsedQuery statements kept in script order, and finds the
 * statement that contains a cursor offset. Instances are built only through parse, which refuses
 * input that yields no statements.
 */
package t3.utils.mongosql;

import java.util.List;

import t3.utils.mongo.sql.errors.SqlParseException;
import t3.utils.mongo.sql.parser.SqlParser;

public class SqlScript {
    private final String sql;
    private final List<ParsedQuery> statements;

    private SqlScript(String sql, List<ParsedQuery> parsed) {
        this.sql = sql;
        this.statements = parsed;
    }

    public static SqlScript parse(String sql) throws SqlParseException {

        List<ParsedQuery> parsed = parseStatements(sql);

        if (parsed.isEmpty())
            throw new SqlParseException("No SQL statements found or syntax error");

        return new SqlScript(sql, parsed);
    }

    public int size() {
        return statements.size();
    }

    private static List<ParsedQuery> parseStatements(String sql) {

        // The ScriptVisitor's result is cast unchecked to the statement list.
        return (List<ParsedQuery>) SqlParser.parseScript(sql).script().accept(new ScriptVisitor(sql));
    }

    public ParsedQuery statementAt(int offset) throws SqlParseException {

        // The offset may equal sql.length(), which is a cursor after the last character. The first
        // statement whose range contains the offset wins, and if none does a SqlParseException is
        // thrown.
        if (offset < 0 || offset > sql.length()) {
            throw new IllegalArgumentException("invalid offset");
        }

        return statements.stream()
                .filter(c -> c.isWithinStatement(offset))
                .findFirst()
                .orElseThrow(() -> new SqlParseException("No SQL statement at cursor."));
    }

    /**
     * The statements in script order.
     */
    public List<ParsedQuery> getStatements() {
        return statements;
    }
}
