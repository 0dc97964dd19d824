package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.Connection;
import t3.utils.connman.ViewDefinition;

/**
 * The tab of a view: its documents, queried and paged like a collection's, but not edited.
 */
public class ViewTab extends CollectionTab {

    public ViewTab(Composite parent, Connection connection, String database, ViewDefinition definition) {
        super(parent, connection, database, definition.name);
    }

    @Override
    protected boolean isReadOnly() {
        return true;
    }
}
