/*
 * Builds a single-selection list of the given items inside the parent and reports each change of
 * selection to the caller's callbacks; getTitle and describe give the page's heading texts.
 */
package t3.utils.export.dialogs.wizard.widgets;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of collections to choose one from, in the order of their names.
 */
public class CollectionSelector {

    /**
     * @param onSelect told the selected items at each change of the selection
     * @param onSelectionChanged run after it, when not null
     */
    public CollectionSelector(Composite parent, Consumer<List<?>> onSelect, Runnable onSelectionChanged, Set<?> items) {
        ListViewer viewer = new ListViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        // Lets the list fill its grid cell both ways and asks for 300 pixels of height.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 300;
        viewer.getList().setLayoutData(data);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider());
        // Sorted by each item's String.valueOf with String's natural order, so uppercase comes
        // before lowercase.
        viewer.setInput(items.stream().sorted(Comparator.comparing(String::valueOf)).toArray());
        viewer.addSelectionChangedListener(event -> {
            // Because the viewer is SWT.SINGLE, the list passed on holds at most one item, and it
            // is empty when the selection is cleared.
            onSelect.accept(((IStructuredSelection) event.getSelection()).toList());
            if (onSelectionChanged != null) {
                onSelectionChanged.run();
            }
        });
    }

    public static String getTitle() {
        return "Choose the collection";
    }

    /** What the list holds, e.g. "Choose one of 12 collections of the open connections." */
    public static String describe(Set<?> items) {
        // One item gives "Choose one of 1 collection of the open connections."; zero items give "0
        // collections".
        return "Choose one of " + items.size() + (items.size() == 1 ? " collection" : " collections")
                + " of the open connections.";
    }
}
