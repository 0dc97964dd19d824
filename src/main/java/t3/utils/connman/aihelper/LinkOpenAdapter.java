/*
 * Launches a fixed URL with the system's default program when the clicked link matches it.
 */
package t3.utils.connman.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkOpenAdapter extends SelectionAdapter {
final String url;
final ProviderPanel panel;

LinkOpenAdapter(final ProviderPanel panel, final String url) {
   this.panel = panel;
   this.url = url;
}

@Override
public void widgetSelected(final SelectionEvent e) {
   // The event text carries the clicked anchor's target, so other anchors in the link are ignored.
   if (e.text.equals(url)) {
      Program.launch(url);
   }
}
}
