/*
 * A tab of the map-reduce editor that holds a script editor for the map() function, prefilled from
 * a bundled template. Through the ParametersTab constructor, each tab registers itself with its
 * editor screen. getOrCreate reuses a tab that NavigationHandler finds for the same owner before
 * it builds a new one. When a job is assembled, collectParameters validates the script and puts it
 * under "map". The preview actions send input requests on to the input data tab and open a sampled
 * map-reduce output for output requests.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.ByteFormatter;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.prefs.Preferences;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.analytics.UsageTracker;

/**
 * Allows editing of the map() function and sampling its output for the input
 * data.
 *
 */
public final class MapFunctionTab extends ParametersTab implements InputOutputPreviewable {
	
	protected ViewerSettings editor;
	private static final String TAB_KEY = "MapFunctionTab"; 
	
	/**
	 * The lookup uses the owner as its key, and only a newly built tab has initialize() run on it,
	 * so a found tab is returned as it is.
	 */
	public static MapFunctionTab getOrCreate(MapReduceEditor owner) {
		ParamMap params = new ParamMap("owner", owner);
		MapFunctionTab tab = (MapFunctionTab) NavigationHandler.find(MapFunctionTab.class, params); 
		if (null == tab) {
			tab = new MapFunctionTab(owner);
			tab.initialize();
		}
		return tab;
	}
	
	public MapFunctionTab(MapReduceEditor screen) {
		super(screen);
		tabItem.setToolTipText("Set the map() function");
		buildEditor(this);
	}

	/**
	 * Used when restoring from saved state: the owner editor is read from the params under
	 * "owner", and loadState() runs only after the delegated constructor has built the editor
	 * widget it fills.
	 */
	MapFunctionTab(MapFunctionState state, ParamMap owner) {
		this((MapReduceEditor) owner.get("owner"));
		loadState();
	}

	@Override
	public String getTabName() {
		return "map()";
	}

	/**
	 * Lays out a header row with a label and info text, then a spacer, then the script editor
	 * filling the rest, and registers that editor under the key "mapFunction".
	 */
	protected void buildEditor(Composite control) {
		Composite headerPanel = new Composite(control, SWT.NONE);
		headerPanel.setLayoutData(GridDataBuilder.builder().fill(true, false).build());
		headerPanel.setLayout(GridLayoutBuilder.spacedBuilder().columns(2).margins(5, 5).build());
		Label label = new Label(headerPanel, 0);
		label.setText("map() function:");
		DisplayUtils.infoText(headerPanel, ByteFormatter.loadResource(MapReduceEditor.class, "/t3/eldanex/infotext/map_function_info.txt"));
		DisplayUtils.spacer(control);
		editor = createEditor(control);
		editor.setLayoutData(GridDataBuilder.builder().fill(true, true).build());
		editor.setText(ByteFormatter.loadResource(MapReduceEditor.class, "/t3/eldanex/infotext/map_function_template.txt"));
		editor.addListener(new SymbolDisplayPart(this));
		this.registerEditor(editor, "mapFunction");
	}

	@Override
	protected List collectParameters(Map target) {
		// There is at most one error, the validator's message for the script.
		List errors = new ArrayList<>(1);
		// A null result means the script passed, and only then is it stored under "map". Otherwise
		// the message gets the tab name as a prefix, as in "[map()] <message>", and the target map
		// stays untouched.
		String js = screen.validator.validate(editor.getText());
		if (js == null) {
			target.put("map", editor.getText());
		} else {
			errors.add("[" + getTabName() + "] " + js);
		}
		return errors;
	}

	@Override
	public void showInput() {
		UsageTracker.INSTANCE.logExecutedInputToStageInMapReduceScreen("MAP", screen.screenName, Preferences.getInstance().getEdition());
		InputDataTab inputTab = (InputDataTab) screen.getTab(InputDataTab.class);
		// Without an input data tab, there is nothing to preview.
		if (inputTab == null) {
			return;
		}

		// If the input tab takes part in the job, the map() input is that tab's output; if not,
		// the tab's raw input is shown instead.
		if (inputTab.isUseInJob()) {
			inputTab.showOutput();
		} else {
			inputTab.showInput();
		}
	}

	@Override
	public void showOutput() {
		UsageTracker.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("MAP", screen.screenName, Preferences.getInstance().getEdition());
		screen.openOutput("map() sample output", true);
	}

	@Override
	public String getOutputLabel() {
		// The limit is read from the screen each time the label is built, so the text follows the
		// current setting.
		return "Sample the output of the map() function per document input.\n\n"
				+ "A custom map-reduce job will be submitted to the server with a limit of " + screen.getLimit();
	}

	@Override
	public String getInputLabel() {
		InputDataTab inputTab = (InputDataTab) screen.getTab(InputDataTab.class);
		if (inputTab == null) {
			return InputOutputPreviewable.super.getInputLabel();
		}

		// This makes the same choice as showInput, so the label describes what the button will
		// actually show.
		if (inputTab.isUseInJob()) {
			return "Show the documents that will be processed by the map function";
		}

		return inputTab.getInputLabel();
	}

	@Override
	public void onActivated(boolean active) {
		super.onActivated(active);
		// Each time the tab becomes active, keyboard focus moves to the script editor's control,
		// so typing goes straight into the script.
		if (active)
			this.editor.getFocusTarget().getControl().setFocus();
	}
	
	public static String getSubordinateStateKey() {
		return "mapFunctionTab";
	}
	
	/**
	 * getState delegates here, so each call builds a new MapFunctionState filled by fillState.
	 */
	public final MapFunctionState createState() {
		MapFunctionState sm = new MapFunctionState();
		fillState(sm);
		return sm;
	}

	@Override
	public StateMap getState() {
		return createState();
	}

}
