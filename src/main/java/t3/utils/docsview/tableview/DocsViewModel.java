/*
 * Holds the display settings of a documents table: a column state object created once with the
 * model, an auto-size mode, and a column order policy that callers may replace.
 */
package t3.utils.docsview.tableview;

import t3.utils.docsview.ColumnOrderPolicy;
import t3.utils.docsview.DocsTableViewState;

/**
 * How a documents table shows its columns: the user's column state, whether columns size
 * themselves, and the column order.
 */
public class DocsViewModel {

    /** Whether the table sizes its columns to their content. */
    public enum AutoSizeMode {
        OFF,
        CONTENT;

        public boolean isOff() {
            return this == OFF;
        }
    }

    /**
     * Owned by the model and created with it; getState always returns this same instance, so
     * callers change the state in place.
     */
    private final DocsTableViewState state = new DocsTableViewState();
    /**
     * Final and set to OFF, so getAutoSizeMode always answers OFF.
     */
    private final AutoSizeMode autoSizeMode = AutoSizeMode.OFF;
    /**
     * Starts as Natural; setOrderPolicy stores whatever it is given without checks.
     */
    private ColumnOrderPolicy orderPolicy = ColumnOrderPolicy.Natural;

    public DocsTableViewState getState() {
        return state;
    }

    public AutoSizeMode getAutoSizeMode() {
        return autoSizeMode;
    }

    public ColumnOrderPolicy getOrderPolicy() {
        return orderPolicy;
    }

    public void setOrderPolicy(ColumnOrderPolicy orderPolicy) {
        this.orderPolicy = orderPolicy;
    }
}
