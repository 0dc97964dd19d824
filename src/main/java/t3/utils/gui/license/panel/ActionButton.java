/*
 * A fixed-value holder: all three fields are final and package-private, so card code in this
 * package reads them directly and they cannot change after construction.
 */
package t3.utils.gui.license.panel;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.icons.ButtonKind;

/**
 * The button of a licence card: its text, its icon (none when null) and what a click does, given
 * the card.
 */
class ActionButton {
    final String description;
    final ButtonKind icon;
    final Consumer<Composite> onClick;

    ActionButton(String description, ButtonKind icon, Consumer<Composite> onClick) {
        this.description = description;
        this.icon = icon;
        this.onClick = onClick;
    }
}
