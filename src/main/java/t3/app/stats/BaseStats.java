package t3.app.stats;

/**
 * A node of a schema analysis result: a field, or one type a field was seen with; each counts the
 * values it stands for.
 */
public abstract class BaseStats {
    protected long count;

    public long getCount() {
        return count;
    }

    /** The node's label in the result tree. */
    public abstract String getName();
}
