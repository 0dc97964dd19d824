package t3.utils.db.scripts;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import t3.utils.connman.Connection;

/**
 * Stores named JavaScript functions in a database collection. The asynchronous methods report
 * through their result or failure callback instead of returning a value.
 */
public interface FunctionStore {

    /**
     * success receives the function names together with the time the listing was taken.
     */
    void listFunctionIds (Connection conn, String databaseName,
                          BiConsumer<List<String>, Date> success,
                          Consumer<? super Throwable> failure);

    void loadFunction (Connection conn, String databaseName, String functionName,
                       Consumer<String> result, Consumer<? super Throwable> failure);

    /**
     * result maps each found function name to its code.
     */
    void loadFunctions (Connection conn, String databaseName, List functionNames,
                        Consumer<Map<String, String>> result, Consumer<? super Throwable> failure);

    /**
     * Determine whether the target function name is already stored.
     *
     * @param functionName  Target name
     * @param result        Receives true if the function exists; false otherwise
     */
    void functionExists (Connection conn, String databaseName, String functionName,
                         Consumer<Boolean> result, Consumer<? super Throwable> failure);

    /**
     * result runs once the delete has completed; errors go to failure.
     */
    void deleteFunctions (Connection conn, String databaseName, List functionNames,
                          Runnable result, Consumer<? super Throwable> failure);

    /**
     * Attempt to save the function code to the {@link #collectionName()}
     * of database {@code databaseName} in {@code conn}. If an {@code overwriteCheck} is
     * supplied, it is invoked if the {@code functionName} already exists.
     *
     * @param conn           Connection to write
     * @param databaseName   Database to write
     * @param functionName   Function name to save
     * @param code           Function code to save
     * @param overwriteCheck The check to perform if there is an existing function with
     *   the supplied name. Or null to not check.
     * @param result         Callback for when save completes, along with
     *   a boolean codeSaved flag indicating if the function code was saved.
     * @param failure        Exception handler
     */
    void saveFunction (Connection conn, String databaseName, String functionName, String code,
                       BooleanSupplier overwriteCheck, Consumer<Boolean> result,
                       Consumer<? super Throwable> failure);

    /**
     * Attempt to save the function code to the {@link #collectionName()}
     * of database {@code databaseName} in {@code conn}. If an {@code overwriteCheck} is
     * supplied, it is invoked if the {@code functionName} already exists.
     *
     * @param conn           Connection to write
     * @param databaseName   Database to write
     * @param functionName   Function name to save
     * @param code           Function code to save
     * @param overwriteCheck The check to perform if there is an existing function with
     *   the supplied name. Or null to not check.
     *
     * @return codeSaved flag indicating if the function code was saved.
     */
    boolean trySaveFunction (Connection conn, String databaseName, String functionName, String code,
                             BooleanSupplier overwriteCheck);

    /**
     * Delegate to {@link #saveFunction(Connection, String, String, String, BooleanSupplier, Consumer, Consumer)}
     * with a null {@code overwriteCheck}
     */
    default void saveFunction (Connection conn, String databaseName, String functionName, String code,
                               Consumer<Boolean> result, Consumer<? super Throwable> failure) {
        // A null check makes the save an unconditional overwrite of any function with the same
        // name.
        saveFunction(conn, databaseName, functionName, code, null, result, failure);
    }

    /**
     * Delegate to {@link #deleteFunctions(Connection, String, List, Runnable, Consumer)} with a single
     * element list containing {@code functionName}
     */
    default void deleteFunction(Connection conn, String databaseName, String functionName,
                                Runnable result, Consumer<? super Throwable> failure) {
        // Uses the same callbacks as the list form, with exactly one name to remove.
        deleteFunctions(conn, databaseName, Collections.singletonList(functionName), result, failure);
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
    void replaceFunction (Connection conn, String databaseName, String functionName, String code, BooleanSupplier overwriteCheck,
                          Consumer<Boolean> result, Consumer<? super Throwable> failure);

    /** The collection where functions are stored */
    String collectionName ();
}
