package t3.tasks;

/**
 * Work a dialog runs before it shows its state again, e.g. applying the changes made in it.
 */
@FunctionalInterface
public interface PrepareAction {

    void prepare();
}
