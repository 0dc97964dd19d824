/*
 * Configurable JFace dialog driven entirely by a ShareDialogConfig. The config supplies the parent
 * shell, the message, the checks for OK enablement and validation, the cancel and close hooks, and
 * the consumer that edited values go to. OK's default close is suppressed, so OkButtonListener
 * decides whether to close. Cancel runs onCancel and then, through close, onClose.
 */
package app.sharing.ui;

import java.util.TimeZone;
import java.util.function.IntConsumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The share dialog: its message, and an OK button that is enabled while the config's enabled check
 * holds and closes the dialog only once its validator passes. The value edited in it goes to the
 * config's consumer.
 */
public class ShareDialog extends Dialog {

    /** The time zone edited dates and times are in. */
    interface TimeProvider {
        TimeZone getTimeZone();
    }

    final ShareDialogConfig config;
    /**
     * Reads the default zone at each call, not at construction.
     */
    final TimeProvider timeProvider = TimeZone::getDefault;
    /** Takes the dialog's return code when an editor has applied its value. */
    final IntConsumer resultCallback = this::setReturnCode;

    public ShareDialog(ShareDialogConfig config) {
        super(config.shell());
        this.config = config;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.WRAP).setText(config.message() == null ? "" : config.message());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The buttons exist only from here on, so refresh cannot run earlier: getButton would
        // return null.
        getButton(IDialogConstants.OK_ID).addSelectionListener(new OkButtonListener(this));
        refresh();
    }

    /** Leaves closing to the OK button's {@link OkButtonListener}, which checks the validator first. */
    @Override
    protected void okPressed() {
    }

    @Override
    protected void cancelPressed() {
        // onCancel runs without a null check, so the config must supply it. super.cancelPressed
        // then calls close, so onClose follows it.
        config.onCancel().run();
        super.cancelPressed();
    }

    @Override
    public boolean close() {
        if (config.onClose() != null) {
            config.onClose().run();
        }
        return super.close();
    }

    @Override
    protected void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    /** Enables the OK button as the config's enabled check answers now. */
    void refresh() {
        // The supplier must yield a non-null Boolean: null fails on unboxing, and any other type
        // fails on the cast.
        getButton(IDialogConstants.OK_ID).setEnabled((Boolean) config.enabledCheck().get());
    }

    boolean isValid() {
        return (Boolean) config.validator().get();
    }

    @SuppressWarnings("unchecked")
    void updateValue(Object value) {
        // With no consumer set, the value is dropped.
        if (config.consumer() != null) {
            config.consumer().accept(value);
        }
    }
}
