/*
 * Commits a provider panel as soon as its field loses focus, dropping any delayed commit still
 * queued so that the panel is not committed twice.
 */
package t3.utils.connman.aihelper;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;

class FocusCommitAdapter extends FocusAdapter {
final ModelListFetcher fetcher;
final ModelAction action;
final ProviderPanel panel;

FocusCommitAdapter(final ProviderPanel panel, final ModelListFetcher fetcher, final ModelAction action) {
   this.panel = panel;
   this.fetcher = fetcher;
   this.action = action;
}

@Override
public void focusLost(final FocusEvent e) {
   // cancel a pending delayed commit and commit right away
   if (panel.pendingCommit != null) {
      // A negative delay removes the runnable from the display's timer queue, and getCurrent works
      // because focus events arrive on the UI thread.
      Display.getCurrent().timerExec(-1, panel.pendingCommit);
      panel.pendingCommit = null;
   }
   panel.commit(fetcher, action);
}
}
