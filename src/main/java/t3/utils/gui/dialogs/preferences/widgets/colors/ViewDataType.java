/*
 * Holds the names of the enum constants a view colours and turns them to and from comma-joined
 * text. Two factories build the full set: one from FieldType's selectable types and one from
 * SyntaxColorKey. parse reads stored text back, and contains checks one constant by its name.
 * Because the set is sorted, two values with the same names are equal and print the same text,
 * whatever order they came in.
 */
package t3.utils.gui.dialogs.preferences.widgets.colors;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import app.utils.document.FieldType;

/**
 * The data types (or JSON syntax keys) a view shows in colour, kept by their constant names;
 * stored as the names joined by commas.
 */
public final class ViewDataType {

    private final Set<String> names;

    public ViewDataType(Collection<String> names) {
        // Copying into a TreeSet sorts the names and drops duplicates, so the caller's collection
        // can change later without touching this value.
        this.names = new TreeSet<>(names);
    }

    /** Every selectable field type, as the table and tree views colour them unless told otherwise. */
    public static ViewDataType defaultTypes() {
        return new ViewDataType(Arrays.stream(FieldType.getSelectableTypes()).map(Enum::name).collect(Collectors.toList()));
    }

    /** Every JSON syntax key. */
    public static ViewDataType jsonTypes() {
        return new ViewDataType(Arrays.stream(SyntaxColorKey.values()).map(Enum::name).collect(Collectors.toList()));
    }

    /** The value stored as text, or the fallback when none is. */
    public static ViewDataType parse(String text, ViewDataType fallback) {
        if (text == null) {
            return fallback;
        }
        // Only a null text gives the fallback. An empty text gives an empty set, since blank
        // pieces are dropped, and "KEY,,STRING" becomes {KEY, STRING}. Pieces are not trimmed, so
        // " KEY" keeps its space and matches no constant.
        return new ViewDataType(Arrays.stream(text.split(",")).filter(s -> !s.isBlank()).collect(Collectors.toList()));
    }

    public boolean contains(Enum<?> type) {
        // Matches by constant name alone, so constants of different enums that share a name count
        // as the same entry.
        return names.contains(type.name());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ViewDataType && ((ViewDataType) other).names.equals(names);
    }

    @Override
    public int hashCode() {
        return names.hashCode();
    }

    @Override
    public String toString() {
        return String.join(",", names);
    }
}
