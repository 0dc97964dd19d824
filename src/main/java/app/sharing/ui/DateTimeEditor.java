/*
 * Edits a date and time held in the schedule's date and time widgets for the share dialog.
 * createValue reads the widgets into a DateTimeValue in the dialog's time zone. applyValue writes
 * an edited value back, pushes the schedule's value to the dialog and reports result 0.
 * updateLabel shows the text and pushes the value too.
 */
package app.sharing.ui;

import org.eclipse.swt.widgets.Label;

import t3.datamasking.DateTimeSource;
import t3.datamasking.DateTimeValue;
import t3.datamasking.EditableValue;

class DateTimeEditor extends ValueEditor {
    final DateTimeSource schedule;
    final Label valueLabel;
    final ShareDialog dialog;

    DateTimeEditor(ShareDialog dialog, DateTimeSource schedule, Label valueLabel) {
        this.dialog = dialog;
        this.schedule = schedule;
        this.valueLabel = valueLabel;
    }

    

    @Override
    EditableValue createValue() {
        // Example: an SWT month of 0 for January becomes 1 here.
        return new DateTimeValue(
                dialog.timeProvider.getTimeZone(),
                schedule.getDate().getYear(),
                schedule.getDate().getMonth() + /* SWT vs Java zero month */ 1,
                schedule.getDate().getDay(),
                schedule.getTime().getHours(),
                schedule.getTime().getMinutes());
    }

    



    @Override
    void applyValue(EditableValue value) {
        DateTimeValue dtv = (DateTimeValue) value;
        // The reverse shift turns month 1 back into 0 for SWT.
        schedule.getDate().setDate(dtv.getYear(), dtv.getMonth() - /* SWT vs Java zero month */ 1, dtv.getDay());
        // Seconds are always set to zero, so any seconds in the widget are dropped.
        schedule.getTime().setTime(dtv.getHours(), dtv.getMinutes(), 0);
        dialog.updateValue(schedule.getValue());
        dialog.resultCallback.accept(0);
    }

    @Override
    void updateLabel(String label) {
        valueLabel.setText(label);
        // The parent is laid out again because the new text may change the label's size.
        valueLabel.getParent().layout();
        dialog.updateValue(schedule.getValue());
    }
}
