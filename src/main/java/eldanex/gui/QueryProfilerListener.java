/*
 * Menu listener that runs a caller-supplied step and then asks the tree menu builder to open the
 * query profiler, both on every selection and always in that order.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the query profiler for the tree selection. The runnable, which records where the profiler
 * was opened from, runs first.
 */
class QueryProfilerListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final Runnable obtainCollector;

    QueryProfilerListener(ConnectionTreeMenuBuilder owner, Runnable obtainCollector) {
        this.owner = owner;
        this.obtainCollector = obtainCollector;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs before opening, so whatever it records is already in place when openQueryProfiler
        // runs.
        obtainCollector.run();
        owner.openQueryProfiler();
    }
}
