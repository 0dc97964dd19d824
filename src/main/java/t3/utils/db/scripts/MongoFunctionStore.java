/*
 * Stores JavaScript functions in a MongoDB database's system.js collection, one document per
 * function, with the name as _id and the code under value. Each asynchronous operation wraps its
 * consumers in a callback object and submits a task class, which calls back into this store for
 * collection() and, where needed, extractCode or trySaveFunction. Saving first validates the code
 * with checkSyntax, which parses it and collects error line numbers through SyntaxErrorCollector.
 * The write then either upserts, or inserts and consults an overwrite check when the name is a
 * duplicate.
 */
package t3.utils.db.scripts;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.Document;
import org.bson.types.Code;
import org.pmw.tinylog.Logger;

import t3.utils.common.js.parser.JsExpression;
import t3.utils.common.js.parser.JsFunctionExpression;
import t3.utils.common.js.parser.JsLexerBuilder;
import t3.utils.common.js.parser.JsParser;
import t3.utils.common.js.parser.JsParserBuilder;
import t3.utils.common.js.parser.JsTokenStream;
import t3.utils.common.tasks.CompletionCallback;
import t3.utils.common.tasks.ListResultCallback;
import t3.utils.common.tasks.ResultCallback;
import t3.utils.common.tasks.TaskRunner;
import t3.utils.connman.Connection;

public class MongoFunctionStore implements FunctionStore {

    /**
     * Scans supplied input string for syntax errors.
     *
     * @param input    The input string to scan for errors
     * @return List of any syntax errors, if any
     */
    public List<String> checkSyntax(String input) {
        // Strict parsing runs first. Only when it reports problems is a lenient parse tried, and
        // the lenient list replaces the strict one only when it is strictly shorter. For example,
        // if strict gives [Invalid javascript code, Errors detected at line(s): 4] and lenient
        // gives [Invalid javascript code], the lenient list is kept. On a tie the strict list is
        // kept.
        List<String> result = parseErrors(input, false);
        if (!result.isEmpty()) {
            List<String> lenientResults = parseErrors(input, true);
            if (result.size() > lenientResults.size())
                result = lenientResults;
        }

        return result;
    }

    /**
     * Builds the error list for one parse. An empty list means the input parsed as a function
     * expression with no error nodes and no parser syntax errors; otherwise the first entry is the
     * generic invalid-code message.
     */
    protected List<String> parseErrors(String input, boolean lenient) {
        List<String> errors = new ArrayList<>();

        // parse the string
        JsTokenStream tokens =
                new JsLexerBuilder(input).lenient(lenient).build();
        JsParser parser =
                new JsParserBuilder(tokens).build();

        // compile a list of errors
        JsExpression tree = parser.expression();
        // Any top-level expression that is not a function expression is rejected without walking
        // the tree for line numbers.
        boolean visit = tree instanceof JsFunctionExpression;
        if (!visit) {
            errors.add("Not a valid function expression. e.g. function (x, y) { return x+y; }");
        } else {
            // do a quick visit to ensure child contexts are valid too
            Set<String> lineNums = new HashSet<>();
            // The collector records the distinct line numbers of error nodes, holding at most
            // MAX_ERRORS of them.
            ParseTreeWalker.DEFAULT.walk(new SyntaxErrorCollector(this, lineNums), tree);
            if (!lineNums.isEmpty()) {
                int size = Math.min(MAX_ERRORS, lineNums.size());
                List<String> lineList = (new ArrayList<String>(lineNums)).subList(0, size);
                // Line numbers are held as strings, so the sort is textual: 10 sorts before 9.
                Collections.sort(lineList);
                String errorMsg = "Errors detected at line(s): "
                        + String.join(", ", lineList)
                        + (lineList.size() >= MAX_ERRORS ? "..." : "");
                errors.add(errorMsg);
            }
        }

        // A valid function expression with parser syntax errors but no error nodes still yields
        // the generic message, as the only entry.
        if (parser.getNumberOfSyntaxErrors() > 0 || !errors.isEmpty())
            errors.add(0, "Invalid javascript code");

        return errors;
    }

    /**
     * Cap on reported error lines, also enforced by SyntaxErrorCollector.
     */
    public static final int MAX_ERRORS = 3;

    /**
     * Resolves the function collection on the connection's named database. Every task goes through
     * this, so changing collectionName() moves all reads and writes.
     */
    final MongoCollection collection (Connection connection, String databaseName) {
        return connection.getDatabase(databaseName).getCollection(collectionName());
    }

    /** The collection where functions are stored */
    @Override
    public String collectionName () {
        // system.js is MongoDB's collection for server-stored JavaScript, which is why code is
        // written as a BSON Code value.
        return "system.js";
    }

    @Override
    public void loadFunction (Connection conn, String databaseName, String functionName,
                              Consumer<String> result, Consumer<? super Throwable> failure) {
        // Every asynchronous method here follows the same pattern: build a callback from the given
        // consumers and submit the matching task with it.
        ResultCallback callback =
                new ResultCallback(result, failure);
        TaskRunner.submit(new LoadFunctionTask(
                this, conn, databaseName, functionName, callback), null, callback);
    }

    @Override
    public void loadFunctions (Connection conn, String databaseName, List functionNames,
                               Consumer<Map<String, String>> result, Consumer<? super Throwable> failure) {
        ResultCallback callback =
                new ResultCallback(result, failure);
        TaskRunner.submit(new LoadFunctionsTask(
                this, conn, databaseName, functionNames, callback), null, callback);
    }

    protected static final String VALUE_KEY = "value";

    /**
     * Returns the stored code as text: a BSON Code value gives its code, and any other value gives
     * its toString. A document with no value field makes valObj null and throws at the debug line,
     * which LoadFunctionsTask catches.
     */
    final String extractCode (Document doc) {
        Object valObj = doc.get(VALUE_KEY);
        Logger.debug("Object type is: {0}", valObj.getClass());

        return valObj instanceof Code ? ((Code)valObj).getCode() : valObj.toString();
    }

    @Override
    public void deleteFunctions (Connection conn, String databaseName, List functionNames,
                                 Runnable result, Consumer<? super Throwable> failure) {
        CompletionCallback callback =
                new CompletionCallback(result, failure);
        TaskRunner.submit(new DeleteFunctionsTask(
                this, conn, databaseName, functionNames, callback), null, callback);
    }

    @Override
    public void listFunctionIds (Connection conn, String databaseName,
                                 BiConsumer<List<String>, Date> success,
                                 Consumer<? super Throwable> failure) {
        ListResultCallback callback =
                new ListResultCallback(success, failure);
        TaskRunner.submit(new ListFunctionIdsTask(
                this, conn, databaseName, callback), null, callback);
    }

    /**
     * Determine whether the target function name is already stored.
     *
     * @param functionName  Target name
     * @param result        Receives true if the function exists; false otherwise
     */
    @Override
    public void functionExists (Connection conn, String databaseName, String functionName,
                                Consumer<Boolean> result, Consumer<? super Throwable> failure) {
        ResultCallback callback =
                new ResultCallback(result, failure);
        TaskRunner.submit(new FunctionExistsTask(
                this, conn, databaseName, functionName, callback), null, callback);
    }

    @Override
    public void saveFunction (Connection conn, String databaseName,
                              String functionName, String code,
                              BooleanSupplier overwriteCheck,
                              Consumer<Boolean> result,
                              Consumer<? super Throwable> failure) {
        ResultCallback callback =
                new ResultCallback(result, failure);
        TaskRunner.submit(new SaveFunctionTask(this, conn, databaseName, functionName, code,
                overwriteCheck,callback), null, callback);
    }

    @Override
    public boolean trySaveFunction(Connection conn, String databaseName,
                                   String functionName, String code, BooleanSupplier overwriteCheck) {
        // Validation happens here, before any write. Invalid input therefore throws
        // IllegalArgumentException out of the calling task rather than returning false.
        if (functionName == null)
            throw new IllegalArgumentException("Function name cannot be null");

        Code jsCode = new Code(code);
        List<String> functionParseErrors = checkSyntax(code);

        if (!functionParseErrors.isEmpty()) {
            // Messages are separated by blank lines, e.g. "Invalid javascript code", a blank line,
            // then "Errors detected at line(s): 3".
            String errorMessage = String.join("\n\n", functionParseErrors);
            throw new IllegalArgumentException(errorMessage);
        }

        // ------------------------------------------------------------------------
        // Write the function. An existing function with this name is only
        // replaced when no overwrite check is given or the check agrees.
        MongoCollection systemCollection =
                collection(conn, databaseName);
        UpdateOptions options =
                new UpdateOptions().upsert(true);
        Document query =
                new Document("_id", functionName);
        Document update =
                new Document("$set", new Document(VALUE_KEY, jsCode));

        // an unconditional upsert
        if (overwriteCheck == null) {
            // An upsert with $set creates the document or replaces only its value field, so an
            // existing function is overwritten without asking.
            systemCollection.updateOne(query, update, options);
            return true;
        }

        // perform a conditional check
        else {
            try {
                // The insert fails with a duplicate-key error exactly when the _id already exists,
                // which detects an existing function without a separate read.
                systemCollection.insertOne(new Document("_id", functionName).append(VALUE_KEY, jsCode));
                return true;
            } catch (MongoWriteException ex) {
                if (ErrorCategory.DUPLICATE_KEY.equals(ex.getError().getCategory())) {
                    // The check decides the outcome only for an existing name. True overwrites
                    // through the same upsert; false leaves the stored code and reports false.
                    if (overwriteCheck.getAsBoolean()) {
                        systemCollection.updateOne(query, update, options);
                        return true;
                    } else {
                        return false;
                    }
                }
                // Other write errors are logged and reported as not saved rather than thrown.
                Logger.error(ex, "Write Exception occurred save function");
                return false;
            } catch(MongoCommandException ex) {
                Logger.error(ex, "Command Exception occurred save function");
                // Command errors are rethrown after logging, so they propagate out of the calling
                // task.
                throw ex;
            }
        }
    }

    /**
     * Replace variant of {@link #saveFunction(Connection, String, String, String, BooleanSupplier, Consumer, Consumer)}.
     *
     * @param conn          Connection to write
     * @param databaseName  Database to write
     * @param functionName  Function name to save
     * @param code          Function code to save
     * @param overwriteCheck The check to perform if there is an existing function with
     *   the supplied name. Or null to not check.
     * @param result        Callback for when save completes, along with
     *   a boolean codeSaved flag indicating if the function code was saved.
     * @param failure       Exception handler
     */
    @Override
    public void replaceFunction (Connection conn, String databaseName, String functionName, String code,
                                 BooleanSupplier overwriteCheck,
                                 Consumer<Boolean> result,
                                 Consumer<? super Throwable> failure) {
        ResultCallback callback =
                new ResultCallback(result, failure);
        // Uses the same submission pattern as saveFunction, but with ReplaceFunctionTask.
        TaskRunner.submit(new ReplaceFunctionTask(
                this, conn, databaseName, functionName, code, overwriteCheck, callback), null, callback);
    }
}
