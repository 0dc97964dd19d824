package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.Connection;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The content of the Data Masking tab. Masking is not part of this build yet, and the tab says so.
 */
public class MaskingPanel extends Composite {

    private MaskingPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        Label message = new Label(this, SWT.WRAP);
        message.setText("Data Masking is not part of this build yet.");
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /**
     * The panel for the tab, to mask collections of the connection.
     *
     * @param connectionInfo The (database, collection) pairs to mask
     */
    public static MaskingPanel create(ImageLoader image, EditorTab tab, Connection connection, List<?> connectionInfo) {
        return new MaskingPanel(image);
    }
}
