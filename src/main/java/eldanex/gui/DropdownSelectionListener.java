/*
 * Dispatches clicks on a toolbar dropdown item. The arrow part opens the owner's menu under its
 * anchor, and a click on the body runs the primary action or falls back to the secondary one.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

class DropdownSelectionListener extends SelectionAdapter {
  final ToolBar toolBar;
  final Runnable primaryAction;
  final Runnable secondaryAction;
  final DropdownHost owner;

  DropdownSelectionListener( DropdownHost owner, ToolBar toolBar,
                             Runnable primaryAction, Runnable secondaryAction ) {
    this.owner = owner;
    this.toolBar = toolBar;
    this.primaryAction = primaryAction;
    this.secondaryAction = secondaryAction;
  }

  @Override
  public void widgetSelected( SelectionEvent event ) {
    // The menu's top-left is placed at the anchor's bottom-left corner, converted from toolbar
    // coordinates to display coordinates.
    if ( event.detail == SWT.ARROW ) {
      Rectangle rect = owner.anchor.getBounds();
      Point pt = new Point( rect.x, rect.y + rect.height );
      pt = this.toolBar.toDisplay( pt );
      this.owner.menu.setLocation( pt.x, pt.y );
      this.owner.menu.setVisible( true );
    } else if ( this.owner.primaryEnabled && null != this.primaryAction ) {
      this.primaryAction.run();
    } else if ( null != this.secondaryAction ) {
      this.secondaryAction.run();
    }
  }

}
