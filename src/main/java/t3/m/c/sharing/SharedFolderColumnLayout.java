/*
 * A JFace tree column layout for the shared-folder tree, built with the flag that keeps room for
 * the vertical scroll bar.
 */
package t3.m.c.sharing;

import org.eclipse.jface.layout.TreeColumnLayout;

/**
 * The shared-folder tree's column layout: the columns share the width as it changes.
 */
class SharedFolderColumnLayout extends TreeColumnLayout {

    SharedFolderColumnLayout() {
        super(true);
    }
}
