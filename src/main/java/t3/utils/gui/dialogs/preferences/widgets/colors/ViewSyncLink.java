/*
 * Pairs another view's name with a supplier of that view's current choice, so a colours page can
 * read the choice when the link is used.
 */
package t3.utils.gui.dialogs.preferences.widgets.colors;

import java.util.function.Supplier;

/**
 * A link on a colours page that copies another view's choice: the other view's name and its
 * current choice.
 */
public class ViewSyncLink {

    final String viewName;
    final Supplier<ViewDataType> source;

    public ViewSyncLink(String viewName, Supplier<ViewDataType> source) {
        this.viewName = viewName;
        this.source = source;
    }

    public String getViewName() {
        return viewName;
    }

    public ViewDataType getSelection() {
        // The supplier is called on every request, so this returns the other view's choice at that
        // moment, not its choice when the link was made.
        return source.get();
    }
}
