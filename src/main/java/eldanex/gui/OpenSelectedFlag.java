package eldanex.gui;

/**
 * What may be done with the current selection of the connection tree.
 */
public class OpenSelectedFlag {

    /** Whether the names of the selected nodes may be copied. */
    public boolean copyNameEnabled;
}
