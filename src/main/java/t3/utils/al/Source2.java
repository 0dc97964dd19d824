package t3.utils.al;

/**
 * A dataset of a migration plan: the rows of a table, of a query, or a placeholder not given yet.
 */
public interface Source2 {

    /** The name the plan refers to the dataset by. */
    String getName();
}
