/*
 * Collects the documents a sampling job reads by appending each one to a single "documents" array
 * node, which callers reach through getResult().getRoot().
 */
package t3.utils;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentNode;

/**
 * A sampling job's state: the documents it has read, as node trees under one root.
 */
public class ScanJob {
    /** The documents read. */
    public static class Result {
        private final ArrayNode root = new ArrayNode("documents");

        public DocumentNode getRoot() {
            return root;
        }
    }

    private final Result result = new Result();

    public Result getResult() {
        return result;
    }

    /** Keeps a document read. */
    public void add(DocumentNode document) {
        // The root is built once with the Result, so every add lands in the tree that callers
        // already hold.
        result.root.addElement(document);
    }
}
