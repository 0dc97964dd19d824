/*
 * Shared by every stage built from one explain reply; callers must pair each pushNamespace with
 * popNamespace and each enterFailure with exitFailure so that nested stages see the right
 * namespace and mode.
 */
package t3.utils.plan;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bson.Document;

import t3.utils.connman.Connection;

/**
 * What the stages of one explain reply are parsed with: the connection they came from (its
 * collection statistics price the scans), the namespace of the stage being built, and whether
 * the reply lacks execution statistics (failure mode).
 */
public class PlanParseContext {

    private final Connection connection;
    private final Document serverDocument;
    /**
     * A stack whose most recently pushed entry is the current namespace.
     */
    private final Deque<String> namespaces = new ArrayDeque<>();
    /**
     * A counter rather than a flag, so nested failure sections end only when every enter has had
     * its exit.
     */
    private int failureDepth;

    /**
     * @param serverDocument collection statistics to price the scans with instead of asking the
     *                       connection, or null
     */
    public PlanParseContext(Connection connection, Document serverDocument) {
        this.connection = connection;
        this.serverDocument = serverDocument;
    }

    public Connection getConnection() {
        return connection;
    }

    public Document getServerDocument() {
        return serverDocument;
    }

    /** The namespace ("database.collection") of the stage being built, or null outside one. */
    public String getNamespace() {
        return namespaces.peek();
    }

    public String getDatabase() {
        String namespace = getNamespace();
        // Takes the text before the first dot, so shop.orders.archive gives shop; a namespace
        // without a dot gives an empty string, because max(-1, 0) is 0.
        return namespace == null ? null : namespace.substring(0, Math.max(namespace.indexOf('.'), 0));
    }

    public String getCollection() {
        String namespace = getNamespace();
        // Takes the text after the first dot, so shop.orders.archive gives orders.archive; without
        // a dot, indexOf is -1 and the whole namespace is returned.
        return namespace == null ? null : namespace.substring(namespace.indexOf('.') + 1);
    }

    public void pushNamespace(String namespace) {
        namespaces.push(namespace);
    }

    public void popNamespace() {
        // ArrayDeque.pop throws NoSuchElementException when nothing is on the stack.
        namespaces.pop();
    }

    /** Stages built until the matching exitFailure come from a reply without execution statistics. */
    public void enterFailure() {
        failureDepth++;
    }

    public void exitFailure() {
        failureDepth--;
    }

    public boolean isFailure() {
        return failureDepth > 0;
    }
}
