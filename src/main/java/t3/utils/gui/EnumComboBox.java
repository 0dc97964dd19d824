/*
 * Wraps a read-only SWT Combo in a FillLayout composite and maps combo indexes to enum values
 * through the items list, which is kept in step with the combo's entries. setItems rebuilds both.
 * select and getSelected translate between value and index. The combo's selection event is passed
 * on to every registered listener.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo listing enum constants by the text the labeler gives them. Constants whose text
 * is null are not listed. Change listeners hear only the user's selections.
 */
public class EnumComboBox<E extends Enum<E>> extends Composite {

    private final Combo combo;
    private final Function<E, String> labeler;
    /**
     * Has the same order and length as the combo's entries, so index i of the combo is
     * items.get(i).
     */
    private final List<E> items = new ArrayList<>();
    private final List<Consumer<E>> changeListeners = new ArrayList<>();

    public EnumComboBox(Composite parent, Function<E, String> labeler) {
        super(parent, SWT.NONE);
        this.labeler = labeler;
        setLayout(new FillLayout());
        combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        // Fires only on the combo's own selection event, so select and setItems, which set the
        // selection in code, notify no one.
        combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            E value = getSelected();
            changeListeners.forEach(listener -> listener.accept(value));
        }));
    }

    /** A combo of all the constants of enumClass, with selected (which may be null) selected. */
    public static <E extends Enum<E>> EnumComboBox<E> create(Composite parent, Class<E> enumClass, E selected, Function<E, String> labeler) {
        EnumComboBox<E> comboBox = new EnumComboBox<>(parent, labeler);
        comboBox.setItems(Arrays.asList(enumClass.getEnumConstants()), selected);
        return comboBox;
    }

    public void setItems(List<E> values, E selected) {
        items.clear();
        // Drops the values the labeler maps to null before the combo is built, so such a value
        // passed as selected leaves nothing selected.
        values.stream().filter(value -> labeler.apply(value) != null).forEach(items::add);
        combo.setItems(items.stream().map(labeler).toArray(String[]::new));
        select(selected);
    }

    /** Selects the value; null or a value not listed clears the selection. */
    public void select(E value) {
        // indexOf uses equals, so null and unlisted values both give -1.
        int index = items.indexOf(value);
        if (index < 0) {
            combo.deselectAll();
        } else {
            combo.select(index);
        }
    }

    public void setValue(E value) {
        select(value);
    }

    /** The selected constant, or null when none is selected. */
    public E getSelected() {
        int index = combo.getSelectionIndex();
        // Returns null for -1, which also covers an empty combo.
        return index < 0 ? null : items.get(index);
    }

    public E getValue() {
        return getSelected();
    }

    public void addChangeListener(Consumer<E> listener) {
        changeListeners.add(listener);
    }

    public void onValueChanged(Consumer<E> listener) {
        addChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
