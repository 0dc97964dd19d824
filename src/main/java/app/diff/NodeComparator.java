/*
 * Walks two document trees side by side, pairs their children by name, and records the outcome on
 * the nodes themselves through applyMode and setLink. compare runs compareChildren and then sets
 * the state of the two roots. diff must run after compare, because it reads the states and links
 * that compare left and turns them into a flat list of NodeDiff. Whether a node is left out is
 * decided per node by skipped, from the ignored list passed to compare and, in SPECIFIC_FIELDS
 * mode, from the configured specific fields.
 */
package app.diff;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.comparison.ComparisonConfig;
import app.comparison.ComparisonMode;
import app.comparison.FieldFilter;
import app.comparison.FieldFilterList;
import app.utils.document.ArrayNode;
import app.utils.document.DiffState;
import app.utils.document.DocumentBase;
import app.utils.document.DocumentNode;
import t3.diff.NodeDiff;

/**
 * The tree diff of two documents: every node of both trees gets its state (identical, differing,
 * or one side only, on the side it is shown in) and is linked to its counterpart. Ignored fields,
 * and in specific-fields mode the fields not listed, are not compared.
 */
public class NodeComparator {
    private final ComparisonConfig options;

    public NodeComparator(ComparisonConfig options) {
        this.options = options;
    }

    /** A comparator of the trees' full content (the diff mapper's; it passes true). */
    public NodeComparator(boolean fullContent) {
        this((ComparisonConfig) null);
    }

    /** Compares the full trees, as {@link #compare(DocumentNode, DocumentNode, FieldFilterList)}; answers whether they differ. */
    public boolean compare(DocumentNode source, DocumentNode target) {
        // Passing null means there is no ignored list, so only the specific-fields rule in skipped
        // can leave nodes out.
        return !compare(source, target, null);
    }

    /**
     * The differences under two compared nodes: each differing value, each field of one side only
     * (a whole one-side sub-document is one difference).
     */
    public List<NodeDiff> diff(DocumentNode source, DocumentNode target) {
        List<NodeDiff> diffs = new ArrayList<>();
        // The order of these tests matters. A node on one side only counts as one difference even
        // when it has children, so those children are not reported again. A differing pair of
        // leaves with no children counts as one value difference.
        if (source.getMode() == DiffState.SOURCE_ONLY_SOURCE_SIDE) {
            diffs.add(new NodeDiff(source, null));
        } else if (target.getMode() == DiffState.TARGET_ONLY_TARGET_SIDE) {
            diffs.add(new NodeDiff(null, target));
        } else if (source.getMode() != DiffState.IDENTICAL && source.listChildren().isEmpty() && target.listChildren().isEmpty()) {
            diffs.add(new NodeDiff(source, target));
        } else if (source.getMode() != DiffState.IDENTICAL) {
            // Source children with no link, or marked source-only, have no counterpart, and each
            // becomes a source-only difference.
            source.listChildren().stream().filter(child -> child.getLink() == null || child.getMode() == DiffState.SOURCE_ONLY_SOURCE_SIDE)
                    .forEach(child -> diffs.add(new NodeDiff(child, null)));
            // Target children drive the walk down. A linked child recurses with its source
            // counterpart passed first, so each pair keeps source-then-target order. An identical
            // linked pair adds nothing, because every branch above needs a non-identical state. An
            // unlinked target child is a target-only difference.
            for (DocumentNode child : target.listChildren()) {
                diffs.addAll(child.getLink() == null ? List.of(new NodeDiff(null, child)) : diff(child.getLink(), child));
            }
        }
        return diffs;
    }

    /** Compares the trees; the roots get DIFFERING or IDENTICAL. Answers whether they are the same. */
    public boolean compare(DocumentNode source, DocumentNode target, FieldFilterList ignored) {
        boolean same = compareChildren(source, target, ignored);
        source.applyMode(same ? DiffState.IDENTICAL : DiffState.DIFFERING);
        target.applyMode(same ? DiffState.IDENTICAL : DiffState.DIFFERING);
        return same;
    }

    private boolean compareChildren(DocumentNode source, DocumentNode target, FieldFilterList ignored) {
        // A LinkedHashSet takes each name once, source names first and then names found only in
        // the target, so a name on both sides is compared once. Example: source a,b and target b,c
        // give a,b,c.
        Set<String> names = new LinkedHashSet<>();
        source.listChildren().forEach(child -> names.add(child.getName()));
        target.listChildren().forEach(child -> names.add(child.getName()));
        boolean same = true;
        for (String name : names) {
            DocumentNode left = child(source, name);
            DocumentNode right = child(target, name);
            // The skip test uses whichever side exists, so a field present on only one side still
            // follows the ignored and specific-field rules.
            DocumentNode either = left != null ? left : right;
            if (skipped(either, ignored)) {
                continue;
            }
            if (right == null) {
                // A missing counterpart marks the whole subtree, because mark recurses into the
                // children.
                mark(left, DiffState.SOURCE_ONLY_SOURCE_SIDE);
                same = false;
            } else if (left == null) {
                mark(right, DiffState.TARGET_ONLY_TARGET_SIDE);
                same = false;
            } else {
                // Links are set both ways before going deeper, so diff can later step from either
                // node to its counterpart.
                left.setLink(right);
                right.setLink(left);
                // Children are compared only when both sides are the same kind of container. A
                // document against an array, or a container against a plain value, is unequal
                // without looking at any values, so both get the differing state.
                boolean containers = (left instanceof DocumentBase && right instanceof DocumentBase)
                        || (left instanceof ArrayNode && right instanceof ArrayNode);
                boolean equal = containers ? compareChildren(left, right, ignored)
                        : !(left instanceof DocumentBase || left instanceof ArrayNode
                                || right instanceof DocumentBase || right instanceof ArrayNode) && left.valueEquals(right);
                left.applyMode(equal ? DiffState.IDENTICAL : DiffState.DIFFERING_SOURCE_SIDE);
                right.applyMode(equal ? DiffState.IDENTICAL : DiffState.DIFFERING_TARGET_SIDE);
                // Once any child differs, same stays false, but the loop runs on so that every
                // child still gets its state and link.
                same &= equal;
            }
        }
        return same;
    }

    private static DocumentNode child(DocumentNode node, String name) {
        // Array elements are looked up with findElement, using the same name string that fields
        // use.
        return node instanceof ArrayNode ? ((ArrayNode) node).findElement(name) : node.getChild(name);
    }

    /** Whether the node is left out of the compare. */
    private boolean skipped(DocumentNode node, FieldFilterList ignored) {
        // The ignored list applies in every mode; the specific-fields rule is checked only after
        // it.
        if (ignored != null && ignored.matches(node)) {
            return true;
        }
        // Without options (as from the boolean constructor), or in any mode other than
        // SPECIFIC_FIELDS, nothing beyond the ignored list is skipped.
        if (options == null || options.getComparisonMode() != ComparisonMode.SPECIFIC_FIELDS) {
            return false;
        }
        String path = node.getPathString();
        // a wildcard (*) field is kept at any depth, with the nodes above it
        if (options.getSpecificFields().matchesPath(path)
                || node.listChildren().stream().anyMatch(child -> !skipped(child, ignored))) {
            return false;
        }
        for (FieldFilter filter : options.getSpecificFields()) {
            String field = filter.fieldName;
            // These prefix tests keep both the ancestors and the descendants of a listed field.
            // Example: with field a.b, path a is kept because a.b starts with "a.", and path a.b.c
            // is kept because it starts with "a.b.". Path ab is not kept, because the dot is part
            // of each test.
            if (path.equals(field) || path.startsWith(field + ".") || field.startsWith(path + ".")) {
                return false;
            }
        }
        return true;
    }

    /** Gives the node and everything under it the state. */
    private static void mark(DocumentNode node, DiffState state) {
        node.applyMode(state);
        node.listChildren().forEach(child -> mark(child, state));
    }
}
