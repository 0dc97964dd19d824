/*
 * Builds a labelled proxy-address editor: a Label with the binding's text, then a
 * ProxyAddressPanel that is given that label so it can hide and show the label together with
 * itself.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.ValueBinding;
import t3.utils.connman.params.ConnectionProxyConfig;

/**
 * Creates the editors of bound values: a label with the binding's text and the editor beside it,
 * filling two columns of the parent's GridLayout.
 */
public class BindingFactory {

    /**
     * An editor for a proxy address. It shows the model's value once activated and writes every
     * edit back through the binding.
     */
    public <M> ProxyAddressPanel<M> create(Composite parent, ValueBinding<M, ConnectionProxyConfig> binding, Supplier<M> model) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(binding.getLabel());
        // Indents the label 2 pixels from the top of its cell. The label does not grab extra
        // width, whereas the panel takes the row's spare width.
        label.setLayoutData(GridDataFactory.fillDefaults().indent(0, 2).create());
        ProxyAddressPanel<M> panel = new ProxyAddressPanel<>(parent, binding, model, label);
        panel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        return panel;
    }
}
