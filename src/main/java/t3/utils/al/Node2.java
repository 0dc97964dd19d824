package t3.utils.al;

/**
 * A node of a migration plan's tree.
 */
public interface Node2 {
}
