/*
 * The single action a path view control performs when clicked.
 */
package app.ui.treeview;

/**
 * What a click on one of the path view's controls does.
 */
interface ClickHandler {
    void fire();
}
