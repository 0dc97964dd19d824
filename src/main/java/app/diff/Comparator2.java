package app.diff;

import com.mongodb.client.MongoClient;

import java.util.List;

import app.comparison.ComparisonConfig;
import app.comparison.ComparisonResult;

/**
 * In DocumentComparison, compare resets the cancel flag when it starts and then checks it between
 * documents. A cancelled run still returns the partial result and reports it through onComplete.
 */
public interface Comparator2 {

    /**
     * Compares the source and target collections described by the given configuration.
     *
     * @param config       Defines collections, key fields and comparison mode
     * @param sourceClient Mongo client used for the source collection
     * @param targetClient Mongo client used for the target collection
     * @return the comparison result
     */
    ComparisonResult compare(ComparisonConfig config, MongoClient sourceClient, MongoClient targetClient);

    /**
     * Returns a list of ComparisonListener instances.
     *
     * @return list of all ComparisonListener instances.
     */
    List getListeners();

    /**
     * Adds the given progress listener to the list.
     *
     * @param listener A progress listener.
     */
    void addListener(ComparisonListener listener);

    /**
     * Removes the given progress listener from the list.
     *
     * @param listener A progress listener.
     */
    void removeListener(ComparisonListener listener);

    /**
     * Resets the comparator.
     */
    void reset();

    /**
     * Cancels the comparison.
     */
    void cancel();

    /**
     * Returns the cancel state of the comparison.
     *
     * @return true if the comparison was cancelled.
     */
    boolean isCancelled();
}
