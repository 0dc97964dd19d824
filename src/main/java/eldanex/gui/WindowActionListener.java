/*
 * Reloads the window's navigation on every selection, reaching the window through the owning menu
 * builder's appWindow field and ignoring the event's details.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowActionListener extends SelectionAdapter {
  final ConnectionTreeMenuBuilder owner;

  WindowActionListener( ConnectionTreeMenuBuilder owner ) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected( SelectionEvent selectionEvent ) {
    owner.appWindow.getNavigation().reload();
  }
}
