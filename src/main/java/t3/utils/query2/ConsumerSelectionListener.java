/*
 * Turns an SWT selection into a call on the stored Consumer, so toolbar actions can be given as
 * plain lambdas.
 */
package t3.utils.query2;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionListener extends SelectionAdapter {
    final Consumer callback;
    final ToolbarOwner owner;
    ConsumerSelectionListener(ToolbarOwner owner, Consumer callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The consumer always receives null, so callbacks must not rely on their argument.
        callback.accept(null);
    }
}
