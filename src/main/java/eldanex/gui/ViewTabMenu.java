/*
 * State shared between a view tab and its menu items: the window, and the view the tab stored
 * before the menu showed, null when it was not found.
 */
package eldanex.gui;

import t3.utils.tree.View;

/**
 * The menu of a view's tab. The tab sets the view it shows before the menu opens; the menu's
 * items act on that view.
 */
class ViewTabMenu {

    final AppWindow appWindow;
    View currentView;

    ViewTabMenu(AppWindow appWindow) {
        this.appWindow = appWindow;
    }
}
