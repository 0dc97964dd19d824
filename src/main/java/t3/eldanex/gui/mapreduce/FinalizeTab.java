package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.ByteFormatter;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.prefs.Preferences;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * Represents the tab of the {@link MapReduceEditor} responsible for the finalize()
 * function of the map-reduce task.
 */
public final class FinalizeTab extends ParametersTab implements InputOutputPreviewable {

	/**
	 * The text area for the finalize function script.
	 */
	protected ViewerSettings finalizeEditor;

	private static final String STATE_TYPE = "FinalizeTab";

	/**
	 * Create an instance of this tab, either a new instance or re-used from the
	 * navigation handler.
	 *
	 * @param owner The owning editor.
	 * @return The tab instance.
	 */
	public static FinalizeTab create(MapReduceEditor owner) {
		ParamMap parameters = new ParamMap("owner", owner);
		// Lookup uses only the owner. A found tab is returned without being registered again.
		FinalizeTab instance = (FinalizeTab) NavigationHandler.findExisting(FinalizeTab.class, parameters);
		if (instance == null) {
			instance = new FinalizeTab(owner);
			instance.register();
		}
		return instance;
	}

	/**
	 * Constructor. Leaves the 'use in job' checkbox unchecked.
	 *
	 * @param editor The owning editor.
	 */
	public FinalizeTab(MapReduceEditor editor) {
		super(editor);

		buildUi(this);

		// Set after buildUi, which already calls setUseInJob(false); the checkbox starts unchecked
		// either way.
		useInJobByDefault = false;
		tabItem.setToolTipText("Set the finalize(key, value) function");
	}

	FinalizeTab(FinalizeTabState state, ParamMap parameters) {
		// The UI is built with the template and an unchecked box first; restoreState then
		// overwrites them.
		this((MapReduceEditor) parameters.getParam("owner"));

		markRestored();
		restoreState(state);
	}

	/**
	 * Copy the function text and the 'use' setting from another tab instance.
	 *
	 * @param other The other tab object to copy properties from.
	 */
	public void copyFrom(FinalizeTab other) {
		// Only the function text and the use flag are copied; other tab state stays as it is.
		finalizeEditor.setText(other.finalizeEditor.getText());
		setUseInJob(other.isUseInJob());
	}

	@Override
	public String getTabName() {
		return "finalize()";
	}

	/**
	 * Build the UI into the tab.
	 *
	 * @param mainPanel The main tab panel.
	 */
	protected void buildUi(Composite mainPanel) {
		Composite finalizeSelectPanel = new Composite(mainPanel, SWT.NONE);
		finalizeSelectPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		finalizeSelectPanel.setLayout(GridLayoutBuilder.create().columns(4).margins(5, 5).build());

		// 'Finalize' label
		Label novLabel = new Label(finalizeSelectPanel, SWT.NONE);
		novLabel.setText("finalize(key, reducedValue) function:");

		String helpMsg = ByteFormatter.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/finalize_function_info.txt");
		DisplayUtils.addInfoIcon(finalizeSelectPanel, helpMsg);

		// 'Use finalize' check box
		addUseCheckbox(finalizeSelectPanel, "Use finalize");
		setUseInJob(false);

		DisplayUtils.addSpacer(mainPanel);

		// finalize function editor
		finalizeEditor = createEditor(mainPanel);
		finalizeEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		// The template is loaded before the document listener is attached, so inserting it does
		// not go through TargetDocumentListener. setTemplate also refreshes the summary.
		setTemplate(ByteFormatter.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/finalize_function_template.txt"));
		finalizeEditor.getDocument().addDocumentListener(new TargetDocumentListener(this));
		finalizeEditor.addFocusListener(new FinalizeFocusListener(this));

		// The bound key is "finalizeFunction", while collectParameters stores the text under
		// "finalize".
		bindParameter(finalizeEditor, "finalizeFunction");
	}

	/**
	 * Sets the finalize function text.
	 *
	 * @param template The template string to use.
	 */
	public void setTemplate(String template) {
		finalizeEditor.setText(template);
		updateSummary();
	}

	/**
	 * Populate a "parameters" object with current finalize function entered in the UI.
	 *
	 * @param parameters The parameters map to fill in.
	 * @return A non-null list of error messages, potentially empty if everything's
	 * alright.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List collectParameters(Map parameters) {
		List errors = new ArrayList(1);

		// The function is validated even when the editor is empty. On success the text is stored
		// untrimmed.
		String errorMsg = screen.validator.validateFunction(finalizeEditor.getText());
		if (errorMsg == null) {
			parameters.put("finalize", finalizeEditor.getText());
		} else {
			errors.add("[" + getTabName() + "] " + errorMsg);
		}

		return errors;
	}

	@Override
	public void showInput() {
		// log the given action so stats are available
		UsageTracker.INSTANCE.logExecutedInputToStageInMapReduceScreen("FINALIZE",
				screen.retainTabs, Preferences.getInstance().getEdition());

		// run a sample job and show its input
		screen.runSample("finalize() sample input", false);
	}

	@Override
	public void showOutput() {
		// log the given action so stats are available
		UsageTracker.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("FINALIZE",
				screen.retainTabs, Preferences.getInstance().getEdition());

		// run a sample job and show its output
		screen.runSample("finalize() sample output", true);
	}

	@Override
	public String getInputLabel() {
		// The label includes the editor's sample limit, read each time the label is requested.
		return "Sample input to the finalize() function.\n\nA custom map-reduce job will "
				+ "be submitted to the server with a limit of " + screen.getSampleLimit();
	}

	@Override
	public String getOutputLabel() {
		return "Sample output of the finalize() function.\n\nA custom map-reduce job will "
				+ "be submitted to the server with a limit of " + screen.getSampleLimit();
	}

	/**
	 * Builds a summary of the current function text and shows it as the tab's tooltip.
	 */
	public void updateSummary() {
		StringBuilder summary = new StringBuilder();

		String text = finalizeEditor.getText().trim();
		if (!text.isEmpty()) {
			summary.append(text);
		}
		tabItem.setToolTipText(summary.toString());
	}

	@Override
	public void onActivated(boolean active) {
		super.onActivated(active);
		if (active) {
			if (isUseInJob()) {
				// The script viewer's control takes focus when the tab is used, otherwise the
				// checkbox does.
				finalizeEditor.getViewer().getControl().setFocus();
			} else {
				useCheckBox.setFocus();
			}
		}
	}

	/**
	 * @return The subordinate key under which the state of this tab can be saved.
	 */
	public static String getSubordinateStateKey() {
		return "finalizeTab";
	}

	/**
	 * @return The finalize tab state.
	 */
	public final FinalizeTabState saveState() {
		// Navigation state is written before tab state, into the same map.
		FinalizeTabState state = new FinalizeTabState();
		saveNavigationState(state);
		saveTabState(state);
		return state;
	}

	@Override
	public StateMap createState() {
		return saveState();
	}
}
