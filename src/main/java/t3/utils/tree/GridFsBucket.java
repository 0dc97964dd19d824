/*
 * Node for a GridFS bucket, named by the prefix its two collections share and drawn with the
 * collection icon.
 */
package t3.utils.tree;

import t3.utils.gui.icons.ButtonKind;

/**
 * A GridFS bucket: the pair of collections "name.files" and "name.chunks" of a database.
 */
public class GridFsBucket extends NamespaceItem {

    public GridFsBucket(StatsNode parentNode, String name) {
        super(parentNode, name);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.Collection;
    }
}
