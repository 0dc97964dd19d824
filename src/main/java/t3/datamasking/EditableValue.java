package t3.datamasking;

/**
 * A value a value editor builds from its widgets and writes back to them.
 */
public interface EditableValue {
}
