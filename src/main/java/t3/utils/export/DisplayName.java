/*
 * Names an item by root, parent and child parts, as plain text through describe and as a styled
 * string through describeStyled; the parent and child style keys choose those parts' colours.
 */
package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

/**
 * The name of an item shown as a path of up to three parts, root, parent and child, each part
 * but the root with a style of its own.
 */
public interface DisplayName {

    String describe();

    StyledString describeStyled();

    String getRootName();

    String getParentName();

    String getChildName();

    /** The colour registry key the parent is drawn in; null or blank for plain text. */
    String getParentStyle();

    /** The colour registry key the child is drawn in; null or blank for plain text. */
    String getChildStyle();
}
