/*
 * A dialog that reads the tables and views of a SQL connection's current catalog and schema
 * through JDBC metadata and shows their names in a single-selection list. The tables field and the
 * list widget are filled in the same order, so okPressed can use the selection index to pick the
 * matching SqlTable. getSelectedTable is read after open returns.
 */
package t3.eldanex.gui.dialogs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.veltavio.connector.SqlConnector;
import t3.veltavio.schema.SqlTable;

/**
 * Lists the tables of a SQL connection and lets the user pick one.
 */
public class TableSelectionDialog extends Dialog {

    private final SqlConnector connector;
    /**
     * This list stays parallel to the list widget by index; the error row added to the widget has
     * no entry here.
     */
    private final List<SqlTable> tables = new ArrayList<>();
    private String message = "";
    private org.eclipse.swt.widgets.List list;
    private SqlTable selected;

    /**
     * @param multi Unused: one table is picked
     */
    public TableSelectionDialog(Shell parent, SqlConnector connector, boolean multi) {
        super(parent);
        this.connector = connector;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText(message);
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 240;
        data.widthHint = 320;
        list.setLayoutData(data);
        try {
            // attach comes before the metadata reads, and detach runs in finally, so the connector
            // is released even when listing fails.
            Connection jdbc = connector.attach().getMetaData().getConnection();
            // The pattern "%" matches every table name; only the TABLE and VIEW types are listed.
            try (ResultSet rs = jdbc.getMetaData().getTables(jdbc.getCatalog(), jdbc.getSchema(), "%", new String[] {"TABLE", "VIEW"})) {
                while (rs.next()) {
                    tables.add(new SqlTable(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")));
                    list.add(rs.getString("TABLE_NAME"));
                }
            }
        } catch (Exception e) {
            Logger.warn(e, "Cannot list the tables of {}", connector.getUrl());
            // The error is shown as a list row. Because tables gets no matching entry, selecting
            // that row yields no table.
            list.add("Cannot list the tables: " + e.getMessage());
        } finally {
            connector.detach();
        }
        return area;
    }

    @Override
    protected void okPressed() {
        int index = list.getSelectionIndex();
        // No selection gives -1, and the error row's index is at or past tables.size(), so both
        // cases give null.
        selected = index >= 0 && index < tables.size() ? tables.get(index) : null;
        super.okPressed();
    }

    public SqlTable getSelectedTable() {
        return selected;
    }
}
