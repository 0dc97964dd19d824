/*
 * TreePanel asks a new factory for each column and takes one label provider from it.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellLabelProvider;

/**
 * The label providers of a {@link TreePanel}'s columns.
 */
public abstract class TreeColumnFactory {

    public abstract CellLabelProvider createNameLabels();

    public abstract CellLabelProvider createConnectionLabels();
}
