/*
 * Two scan directions, each carrying the label the dropdown shows; toString gives that label and
 * fromString maps it back.
 */
package eldanex.gui;

/**
 * Direction of a {@code $natural} collection scan, shown by its label in the direction dropdown.
 */
public enum ScanDirection {
    NATURAL("Natural order"),
    REVERSE("Reverse order");

    private final String label;

    ScanDirection(String label) {
        this.label = label;
    }

    /**
     * @return The direction shown with this label, or null if there is none.
     */
    public static ScanDirection fromString(String label) {
        for (ScanDirection direction : values()) {
            // The match is exact and case-sensitive: "Reverse order" gives REVERSE, while "reverse
            // order" and null give null.
            if (direction.label.equals(label)) {
                return direction;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }
}
