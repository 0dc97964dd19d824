/*
 * Lets a saved resource or kind name its icon.
 */
package app.sharing.model;

import t3.utils.gui.icons.ButtonKind;

/**
 * Something that names the icon a saved resource shows with.
 */
public interface IconSource {

    ButtonKind getIcon();
}
