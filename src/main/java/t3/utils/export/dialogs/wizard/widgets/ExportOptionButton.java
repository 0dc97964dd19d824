/*
 * Shows one choice of an ExportPanel as a radio button with wrapped text under it. Each radio sits
 * alone in its own composite, so SWT does not group the radios; refreshSelection keeps one choice
 * selected across the panel by clearing its siblings. onSelect must set a handler before a click
 * can select the choice.
 */
package t3.utils.export.dialogs.wizard.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A choice of an export wizard page: a radio button with its title, its description under it, and
 * the upgrade note when there is one. Selecting it deselects the other choices of its panel and
 * runs its handler; a choice with no handler cannot be selected by a click.
 */
public class ExportOptionButton extends org.eclipse.swt.widgets.Composite {

    private final Button radio;
    private Consumer<ExportOptionButton> handler;

    public ExportOptionButton(ExportPanel panel, ExportOptionBuilder.Option option) {
        super(panel, SWT.NONE);
        setLayout(new GridLayout());
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        radio = new Button(this, SWT.RADIO);
        radio.setText(option.title());
        radio.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // SWT also sends a selection event to a radio button that loses its selection, so only
            // a gain of selection is acted on.
            if (!radio.getSelection()) {
                return;
            }
            if (handler == null) {
                // Without a handler the click is undone and the choice stays unselected.
                radio.setSelection(false);
                return;
            }
            // Siblings are cleared before the handler runs, so the handler sees this choice as the
            // only one selected.
            refreshSelection();
            handler.accept(this);
        }));
        label(option.description());
        if (!option.upgradeNote().isEmpty()) {
            label(option.upgradeNote());
        }
    }

    private void label(String text) {
        Label label = new Label(this, SWT.WRAP);
        label.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Indents the text under the radio's title and gives the wrapping label a width to wrap
        // at.
        data.horizontalIndent = 20;
        data.widthHint = 480;
        label.setLayoutData(data);
    }

    /** Sets what selecting the choice does. */
    public void onSelect(Consumer<ExportOptionButton> handler) {
        this.handler = handler;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Sets the radio's own enabled state too, so that it shows as disabled along with the
        // composite.
        radio.setEnabled(enabled);
    }

    public void setSelected(boolean selected) {
        // setSelection sends no event, so neither does the handler run nor are the siblings
        // cleared; call refreshSelection after selecting.
        radio.setSelection(selected);
    }

    public boolean isSelected() {
        return radio.getSelection();
    }

    /** When the choice is selected, deselects the other choices of its panel. */
    public void refreshSelection() {
        if (!radio.getSelection()) {
            return;
        }
        // Only direct children of the same parent are cleared, and that parent is the panel the
        // button was built in.
        for (Control sibling : getParent().getChildren()) {
            if (sibling != this && sibling instanceof ExportOptionButton other) {
                other.setSelected(false);
            }
        }
    }
}
