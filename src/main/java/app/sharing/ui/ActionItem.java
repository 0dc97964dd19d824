/*
 * Describes one menu entry made of text, image and action, or a separator built by the no-argument
 * constructor with all three null.
 */
package app.sharing.ui;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public class ActionItem {
    final String text;
    final Image image;
    final Consumer action;
    final boolean separator;

    public ActionItem() {
        this.text = null;
        this.image = null;
        this.action = null;
        separator = true;
    }

    public ActionItem(String itemText, Image image, Consumer action) {
        this.text = itemText;
        this.image = image;
        this.action = action;
        separator = false;
    }
}
