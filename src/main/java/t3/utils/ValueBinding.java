/*
 * Pairs a getter and a setter over a model with a label and the value's class, so a generic editor
 * can read a field and write back an untyped value.
 */
package t3.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A value of type V read from and written to a model of type M, with the label shown in front of
 * its editor.
 */
public class ValueBinding<M, V> {

    private final Class<V> valueType;
    private final BiConsumer<M, V> setter;
    private final Function<M, V> getter;
    private final String label;

    /**
     * @param setter receives the model and the new value
     * @param getter gives the model's current value
     */
    public ValueBinding(Class<V> valueType, BiConsumer<M, V> setter, Function<M, V> getter, String label) {
        this.valueType = valueType;
        this.setter = setter;
        this.getter = getter;
        this.label = label;
    }

    public V get(M model) {
        return getter.apply(model);
    }

    /** Writes the value into the model; a value not of the bound type throws ClassCastException. */
    public void set(M model, Object value) {
        // Class.cast checks the type at runtime: a String given to an Integer binding throws
        // ClassCastException, while null passes straight to the setter.
        setter.accept(model, valueType.cast(value));
    }

    public String getLabel() {
        return label;
    }
}
