/*
 * Holds only the main window given when it is made; it has no behaviour.
 */
package eldanex.gui;

/**
 * A control of the main window whose selection shows the window's shell menu.
 */
class ShellMenuHost {

    final AppWindow appWindow;

    ShellMenuHost(AppWindow appWindow) {
        this.appWindow = appWindow;
    }
}
