/*
 * Pairs a cascade menu item with its drop-down menu so that both can be passed and reached
 * together.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A cascade item of a menu and the menu it opens.
 */
public final class Submenu {

    public final MenuItem item;
    public final Menu menu;

    public Submenu(MenuItem item, Menu menu) {
        this.item = item;
        this.menu = menu;
    }
}
