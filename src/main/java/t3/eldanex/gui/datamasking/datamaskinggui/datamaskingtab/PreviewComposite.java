/*
 * A row with an editable sample input, an arrow label and a read-only output. Every edit to the
 * input fires EXAMPLE_UPDATE on the event sink. updatePreview parses the input for the config's
 * type, applies the rule's demoApply and formats the result into previewValue. It then schedules
 * refreshPreview, which shortens the shown text with an ellipsis when it is wider than the space
 * left for the output. A resize listener keeps the two text fields at equal width hints.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.datamasking.MaskingLimitGuard;
import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingEventSink;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.SchemaType;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.TextFactory;

/**
 * Preview composite.
 * Displays an input field with a sample value that can be edited by the end-user
 * and an output field that shows the masked value based on the input
 */
public class PreviewComposite extends Composite {

	/**
	 * The sink that receives EXAMPLE_UPDATE with a null payload on every input change.
	 */
	private final MaskingEventSink rule;
	private final Text inputText;
	private final Text outputText;
	private final Label arrowLabel;
	/**
	 * The full formatted output. refreshPreview may show only a shortened copy of it.
	 */
	private String previewValue = "";

	public static PreviewComposite create(Composite parent, MaskingEventSink rule) {
		return new PreviewComposite(parent, rule);
	}

	private PreviewComposite(Composite parent, MaskingEventSink rule) {

		super(parent, SWT.NONE);

		this.rule = rule;

		this.setLayout(
				GridLayoutBuilder.create()
						.columns(3)
						.margins(5, 5)
						.equalWidth(false)
						.build()
		);
		this.setLayoutData(
					GridDataBuilder.create()
						.align(SWT.CENTER, SWT.CENTER)
						.grab(true, false)
						.build()
		);

		// Input
		this.inputText = (Text) TextFactory.DEFAULT.create(this);
		this.inputText.setLayoutData(
							GridDataBuilder.createFilled()
									.align(SWT.FILL, SWT.CENTER)
									.grab(true, false)
									.build()
		);
		// Sample input is capped at 40 characters.
		this.inputText.setTextLimit(40);
		this.inputText.setEnabled(true);
		this.inputText.setEditable(true);
		this.inputText.addModifyListener(e-> rule.fire(MaskingEvent.EXAMPLE_UPDATE, null));

		// Arrow
		this.arrowLabel = new Label(this, SWT.NONE);
		this.arrowLabel.setLayoutData(
			GridDataBuilder.create()
						.grab(false, false)
						.align(SWT.CENTER, SWT.CENTER)
						.build()
		);
		this.arrowLabel.setText("→");

		// Output
		this.outputText = (Text) TextFactory.DEFAULT.create(this);
		this.outputText.setLayoutData(
				GridDataBuilder.createFilled()
						.align(SWT.FILL, SWT.CENTER)
						.grab(true, false)
						.build()
		);
		this.outputText.setEditable(false);

		// Resize listener
		this.addListener(SWT.Resize, e -> {
			try {
				int halfWidth = (this.inputText.getBounds().width
						+ this.outputText.getBounds().width) / 2;

				((GridData) this.inputText.getLayoutData()).widthHint = halfWidth;
				((GridData) this.outputText.getLayoutData()).widthHint = halfWidth;
				this.layout();
			} catch (Exception e1) {
				Logger.error(e1);
			}
		});
	}

	private void scheduleRefresh(){
		// The fitting step runs later through runDeferred, not within the calling updatePreview.
		DisplayUtils.runDeferred(this::refreshPreview);
	}

	private void refreshPreview() {
		// The deferred call may arrive after the widget has been disposed, so it returns early in
		// that case.
		if (DisplayUtils.isDisposed(this.outputText)) {
			return;
		}

		// The GC measures text in the output's pixels and is disposed in finally.
		GC gc = new GC(this.outputText);

		try {
			// Get the extent of the actual preview text
			int textWidth = gc.textExtent(this.previewValue).x;

			// The available width is the composite width minus the input, the arrow, the margins
			// and the spacing.
			int maxAvailableWidth = getBounds().width
					- this.inputText.getBounds().width
					- this.arrowLabel.getBounds().width
					- ((GridLayout) getLayout()).marginLeft
					- ((GridLayout) getLayout()).marginRight
					- ((GridLayout) getLayout()).marginWidth * 2
					- ((GridLayout) getLayout()).horizontalSpacing
			;

			if(textWidth > maxAvailableWidth){
				// We need to reduce the text so that we can add the ellipsis without it being cut off.
				int i = 0;
				// i counts characters removed, starting from the full length. Each step removes
				// one more until the measured text fits within 2 pixels less than the available
				// width, or the whole value is gone.
				String sub = MaskingLimitGuard.truncateWithEllipsis(previewValue, previewValue.length() - i);
				int fits = gc.textExtent(sub).x;

				while (fits > maxAvailableWidth - 2 && i < previewValue.length()) {
					i++;
					sub = MaskingLimitGuard.truncateWithEllipsis(previewValue, previewValue.length() - i);
					fits = gc.textExtent(sub).x;
				}
				this.outputText.setText(sub);
			} else {
				this.outputText.setText(this.previewValue);
			}

			layout(true, true);

		} finally {
			gc.dispose();
		}
	}

	/**
	 * Takes a sample input and a rule and applies the rule to the input to produce the output.
	 *
	 * @param c The config that is using the preview composite
	 */
	public void updatePreview(MaskingConfig c) {

		MaskingRule rule = c.getRule();
		SchemaType type = c.getMongoType();

		// Rules that do not support the config's type leave the output as an unchanged copy of the
		// input.
		if(MaskingSupport.rulesFor(type).contains(rule)) {
			try {
				Object inputText = parseValue(this.inputText.getText(), type);
				Object outputText = rule.demoApply(inputText, c.getRuleOptions(), type);
				this.previewValue = formatValue(outputText, type);
				this.outputText.setText(this.previewValue);
			} catch (ValueFormatException e) {
				Logger.error(e.getMessage());
				this.previewValue = this.inputText.getText();
			}
		} else {
			this.previewValue = this.inputText.getText();
			this.outputText.setText(this.previewValue);
		}

		scheduleRefresh();
	}

	public void setInputText(String s) {
		inputText.setText(s);
	}

	/**
	 * Flips enabled and editable separately, so both stay in step only if they started equal.
	 */
	public void toggleEditable() {
		inputText.setEnabled(!inputText.isEnabled());
		inputText.setEditable(!inputText.getEditable());
	}

	public boolean isInputEditable(){
		return inputText.isEnabled() && inputText.getEditable();
	}

	private static String formatValue(Object outputText, SchemaType type) {
		if(outputText == null) {
			return "";
		}

		if(type == ScalarType.DATE) {
			if(outputText instanceof Date) {
				// A Date of DATE type is formatted with milliseconds and a zone offset; every
				// other value uses toString, and null becomes "".
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").format(outputText);
			} else {
				return outputText.toString();
			}
		} else {
			return outputText.toString();
		}
	}

	/**
	 * Any conversion failure, such as "abc" for NUMBER_INT, is rethrown as ValueFormatException.
	 */
	private static Object parseValue(String inputText, SchemaType type) throws ValueFormatException {
		try {
			return convertValue(inputText, type);
		}
		catch(Exception e){
			throw new ValueFormatException(inputText, type);
		}
	}

	private static Object convertValue(String inputText, SchemaType type) throws ValueFormatException {
		if(type == ScalarType.NUMBER_INT) {
			return Integer.parseInt(inputText);
		} else if(type == ScalarType.STRING) {
			return inputText;
		} else if(type == ScalarType.NUMBER) {
			return Double.parseDouble(inputText);
		} else if(type == ScalarType.NUMBER_LONG) {
			return Long.parseLong(inputText);
		} else if(type == ScalarType.NUMBER_DECIMAL) {
			// Decimal input is parsed as a double for the preview.
			return Double.parseDouble(inputText);
		} else if(type == ScalarType.BOOLEAN) {
			// Only "true" or "false", in any letter case, are accepted; "yes" throws.
			if(inputText.equalsIgnoreCase("true")) {
				return true;
			} else if(inputText.equalsIgnoreCase("false")) {
				return false;
			}
			throw new ValueFormatException(inputText, type);
		} else {
			// Other types, DATE included, are passed on as the raw string.
			return inputText;
		}
	}
}
