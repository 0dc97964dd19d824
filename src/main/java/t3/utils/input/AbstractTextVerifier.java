package t3.utils.input;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * A generic {@link VerifyListener} for text based input. Builds the resulting input and passes it to
 * {@link #isValid(String)} to see if the input should be allowed.
 *
 */
public abstract class AbstractTextVerifier implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {

		String text = null;

		Object eventSource = e.getSource();

		if (eventSource instanceof StyledText) {
			text = ((StyledText) e.getSource()).getText();
		} else if (eventSource instanceof Text) {
			text = ((Text) e.getSource()).getText();
		} else if (eventSource instanceof Combo) {
			text = ((Combo) e.getSource()).getText();
		} else {
			// Edits from any other widget type are always vetoed.
			e.doit = false;
			return;
		}

		// Builds the text as it would be after the edit. "12" with "5" inserted at start 1, end 1
		// gives "152".
		String resultingString = text.substring(0, e.start) + e.text + text.substring(e.end);
		e.doit = isValid(resultingString);

	}
	
	public abstract boolean isValid(String text);

}
