/*
 * Contract for tabs that preview a stage's input and output, with default labels.
 */
package t3.eldanex.gui.mapreduce;

public interface InputOutputPreviewable {
	public void showInput();

	public void showOutput();

	default String getInputLabel() {
		return "Show input...";
	}

	default String getOutputLabel() {
		return "Show output...";
	}
}
