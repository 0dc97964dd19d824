/*
 * Holds a view's name, the source it reads and its aggregation pipeline; the pipeline list is kept
 * as given.
 */
package t3.utils.connman;

import java.util.List;

import org.bson.Document;

/**
 * A view of a database as the server defines it: its name, the collection or view it reads, and
 * its pipeline.
 */
public class ViewDefinition {

    public final String name;
    public final String viewOn;
    public final List<Document> pipeline;

    public ViewDefinition(String name, String viewOn, List<Document> pipeline) {
        this.name = name;
        this.viewOn = viewOn;
        this.pipeline = pipeline;
    }
}
