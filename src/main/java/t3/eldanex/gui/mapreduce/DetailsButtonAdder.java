/*
 * A Consumer that, given a Composite, widens that composite's grid layout by one column and adds a
 * "Show details" push button. Pressing the button opens the main window's details dialog through
 * DetailsDialogListener. The argument must be a Composite that already uses a GridLayout, or the
 * casts fail.
 */
package t3.eldanex.gui.mapreduce;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * Adds a "Show details" button to a composite by adding a column to its grid
 * layout.
 */
class DetailsButtonAdder implements Consumer {
	final MainWindow window;

	DetailsButtonAdder(MainWindow window) {
		this.window = window;
	}

	@Override
	public void accept(Object t) {
		addDetailsButton((Composite) t);
	}

	public void addDetailsButton(Composite control) {
		GridLayout oldLayout = (GridLayout) control.getLayout();
		// The rebuilt layout gives the new button a cell of its own, so a row of 3 columns becomes
		// 4.
		control.setLayout(GridLayoutBuilder.from(control).columns(oldLayout.numColumns + 1).build());
		Button detailsButton = new Button(control, SWT.PUSH);
		detailsButton.setText("Show details");
		detailsButton.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).build());
		detailsButton.addSelectionListener(new t3.eldanex.gui.mapreduce.DetailsDialogListener(this));

	}
}
