package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.ByteFormatter;
import t3.utils.TabUtils;
import t3.utils.query.command.CollectionAccess;
import t3.utils.query.command.CollectionRef;
import t3.utils.docsview.DocsView;
import t3.utils.json.JsonParseException2;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.prefs.Preferences;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * Represents the tab of the {@link MapReduceEditor} responsible for the query, sort, and limit
 * settings of the map-reduce task.
 */
public final class InputDataTab extends ParametersTab implements InputOutputPreviewable {

	/**
	 * Query text field.
	 */
	protected Text queryText;

	/**
	 * Sort text field.
	 */
	protected Text sortText;

	/**
	 * Limit text field.
	 */
	protected Text limitText;

	/**
	 * The field initializer runs before the constructor body calls buildUi, so this listener is
	 * already set when buildUi attaches it. Every edit of query, sort or limit then refreshes the
	 * summary.
	 */
	protected ModifyListener modifyListener = e->updateSummary();

	private static final String STATE_TYPE = "DataInTab";

	/**
	 * Create an instance of this tab, either a new instance or re-used from the navigation
	 * handler.
	 *
	 * @param owner The owning editor.
	 * @return The tab instance.
	 */
	public static InputDataTab create(MapReduceEditor owner, String query, String sort,
			String limit) {
		// All four values are handed to findExisting, so the pre-populated strings are part of
		// what an existing tab is matched against.
		ParamMap parameters = new ParamMap("owner", owner,
				"query", query,
				"sort", sort, "limit", limit);
		InputDataTab instance;
		instance = (InputDataTab) NavigationHandler.findExisting(InputDataTab.class, parameters);
		// Only a newly built tab is registered. A reused instance keeps its current field
		// contents, and the strings passed here are not applied to it.
		if (instance == null) {
			instance = new InputDataTab(owner, query, sort, limit);
			instance.register();
		}

		return instance;
	}

	/**
	 * Constructor.
	 *
	 * @param owner The owning editor.
	 * @param query A query string to pre-populate the query UI.
	 * @param sort  A sort string to pre-populate the query UI.
	 * @param limit A limit string to pre-populate the query UI.
	 */
	public InputDataTab(MapReduceEditor owner, String query, String sort, String limit) {
		super(owner);

		// The doubled ampersand is SWT's escape for a literal '&', since a single one marks a
		// mnemonic.
		tabItem.setToolTipText("Query/Sort/Limit (configure && optimize input data)");
		buildUi(this);

		// A null argument leaves the defaults from buildUi in place: query and sort stay "{ }" and
		// limit stays empty.
		setQuery(query);
		setSort(sort);
		setLimit(limit);
	}

	InputDataTab(DataInTabState state, ParamMap parameters) {
		// The UI is built with default values first. markRestored then flags the tab, and
		// restoreState overwrites the fields from the saved state.
		this((MapReduceEditor) parameters.getParam("owner"));

		markRestored();
		restoreState(state);
	}

	/**
	 * Constructor.
	 *
	 * @param owner The owning editor.
	 */
	public InputDataTab(MapReduceEditor owner) {
		this(owner, null, null, null);
	}

	/**
	 * Construct a {@link CollectionAccess} to access input data to the map-reduce task,
	 * taking into account query, sort and limit.
	 *
	 * @return A new instance of {@link CollectionAccess}.
	 * @throws Exception If the parameters are invalid or {@link CollectionRef} construction fails.
	 */
	@SuppressWarnings("unchecked")
	protected CollectionAccess buildInputSpec() throws Exception {
		// reference the editor's collection
		CollectionRef effectiveTarget;
		// Input always comes from the editor's current connection, database and collection; only
		// query, sort and limit vary.
		effectiveTarget = CollectionRef.of(screen.getConnection(), screen.getDatabaseName(), screen.getCollectionName());

		// collect and validate the tab's parameters
		Map<String, Object> updates = new HashMap<>();
		// Validation runs before the reference is changed. All messages are joined by newlines
		// into one exception, so a bad query plus a zero limit gives two lines.
		List<String> errors = collectParameters(updates);
		if (!errors.isEmpty()) {
			throw new Exception(String.join("\n", errors));
		}

		// apply the query
		String query = Strings.nullToEmpty(ByteFormatter.toStringOrNull(updates.get("query"))).trim();
		// A blank field leaves no key in the map. The query therefore becomes "" and is still
		// passed to setQuery, while sort is applied only when non-empty.
		try {
			effectiveTarget.setQuery(query);
		} catch (JsonParseException2 e) {
			// The parse failure's own message is dropped; only this fixed text reaches the error
			// display.
			throw new Exception("Invalid query string");
		}

		// add sort, if available
		String sort = Strings.nullToEmpty(ByteFormatter.toStringOrNull(updates.get("sort"))).trim();
		if (!sort.isEmpty()) {
			try {
				effectiveTarget.setSort(sort);
			} catch (JsonParseException2 e) {
				throw new Exception("Invalid sort string");
			}
		}

		// add limit, 0 if not given
		effectiveTarget.setLimit((Integer) updates.getOrDefault("limit", 0));

		// collectParameters stores only limits above zero, so the limit set above is either
		// positive or 0 for a blank field.
		return effectiveTarget;
	}

	@Override
	public void showInput() {
		// log the given action so stats are available
		UsageTracker.INSTANCE.logExecutedInputToStageInMapReduceScreen("DATA_IN",
				screen.retainTabs, Preferences.getInstance().getEdition());

		// open the target collection in a new results tab
		DocsView targetDataView = screen.openResultsView("Input collection");

		// use the editor's document display mode
		targetDataView.setViewMode(screen.getViewMode());

		try {
			// open the target collection
			CollectionRef targetCollection;
			// Unlike showOutput, the collection is opened without this tab's query, sort or limit.
			targetCollection = CollectionRef.of(screen.getConnection(), screen.getDatabaseName(),
					screen.getCollectionName());
			targetDataView.open(screen.getConnection(), targetCollection);
		} catch (Exception ex) {
			Logger.debug(ex);
			screen.showError(ex.getMessage());
		}
	}

	@Override
	public void showOutput() {
		// log the given action so stats are available
		UsageTracker.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("DATA_IN",
				screen.retainTabs, Preferences.getInstance().getEdition());

		// close earlier result tabs unless tabs are retained
		if (!screen.retainTabs) {
			// Earlier result tabs close before the new view opens. With retainTabs off, only the
			// filtered view remains; showInput never closes any.
			TabUtils.closeAll(screen.resultsFolder);
		}

		// open the filtered data in a new results tab
		DocsView targetDataView = screen.openResultsView("Filtered input data");

		// use the editor's document display mode
		targetDataView.setViewMode(screen.getViewMode());

		try {
			// Errors from buildInputSpec, including validation messages, are shown in the editor
			// instead of propagating. The view opened above stays open.
			targetDataView.open(screen.getConnection(), buildInputSpec());
		} catch (Exception ex) {
			Logger.debug(ex);
			screen.showError(ex.getMessage());
		}
	}

	@Override
	public String getInputLabel() {
		return "Show input collection";
	}

	@Override
	public String getOutputLabel() {
		return "Show filtered input data";
	}

	@Override
	public String getTabName() {
		return "Input data";
	}

	/**
	 * Build the UI into the tab.
	 *
	 * @param mainPanel The main tab panel.
	 */
	protected void buildUi(Composite mainPanel) {

		Composite queryPanel = new Composite(mainPanel, SWT.NONE);
		queryPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		// Four columns hold label, a two-column text field and an info icon; the checkbox row
		// spans all four.
		queryPanel.setLayout(GridLayoutBuilder.create().columns(4).margins(5, 5).build());

		// 'Use filter/sort/limit' check box
		Composite useSub = new Composite(queryPanel, SWT.NONE);
		useSub.setLayout(GridLayoutBuilder.create().build());
		useSub.setLayoutData(GridDataBuilder.create().span(4, 1).build());
		addUseCheckbox(useSub, "Use filter/sort/limit");

		// Query string
		Label label = new Label(queryPanel, SWT.NONE);
		label.setText("Query:");

		queryText = new Text(queryPanel, SWT.BORDER);
		queryText.setText("{ }");
		queryText.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
		DisplayUtils.addInfoIcon(queryPanel,
				"Optional. Filter the data that will be part of this "
						+ "map-reduce job");

		// Sort string
		label = new Label(queryPanel, SWT.NONE);
		label.setText("Sort:");

		sortText = new Text(queryPanel, SWT.BORDER);
		sortText.setText("{ }");
		sortText.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
		DisplayUtils.addInfoIcon(queryPanel,
				"Optional. Sort the data before they are fed to this map-reduce job. "
						+ "Must be in an existing index for this collection. Will only affect "
						+ "performance.");

		// Limit integer
		label = new Label(queryPanel, SWT.NONE);
		label.setText("Limit:");

		limitText = new Text(queryPanel, SWT.BORDER);
		limitText.setText("");
		limitText.setLayoutData(GridDataBuilder.create().span(2, 1).build());
		DisplayUtils.addInfoIcon(queryPanel, "Optional. Specifies a maximum number of "
				+ "documents for the input into the map function. Leave it blank to use all "
				+ "documents.");

		// Enter in the text fields shows the filtered output
		ShortcutTable shortcutTable = new ShortcutTable();
		shortcutTable.whenKey(SWT.CR).bindRunnable(this::showOutput);
		KeyListener shortcuts = ShortcutListeners.keyListener(shortcutTable);
		queryText.addKeyListener(shortcuts);
		sortText.addKeyListener(shortcuts);
		limitText.addKeyListener(shortcuts);

		queryText.addModifyListener(modifyListener);
		sortText.addModifyListener(modifyListener);
		limitText.addModifyListener(modifyListener);

		// Any edit marks the editor modified, whether or not the new text is valid.
		ModifyListener commitListener = e->screen.setDirty(true);
		queryText.addModifyListener(commitListener);
		sortText.addModifyListener(commitListener);
		limitText.addModifyListener(commitListener);

		// Focus in any of the three fields marks the stages as the editor's active part.
		InputFocusListener focusListener = new InputFocusListener(this);
		queryText.addFocusListener(focusListener);
		sortText.addFocusListener(focusListener);
		limitText.addFocusListener(focusListener);

		bindParameter(queryText, "query");
		bindParameter(sortText, "sort");
		bindParameter(limitText, "limit");

		// setText ran before the modify listeners were attached, so this call syncs the summary
		// with the initial text.
		updateSummary();
	}

	/**
	 * Set a query. This is best done before the tab gets visible.
	 *
	 * @param template The query template string.
	 */
	public void setQuery(String template) {
		// Null leaves the field unchanged; an empty string clears it.
		if (template != null) {
			queryText.setText(template);
		}
	}

	/**
	 * Set a sort. This is best done before the tab gets visible.
	 *
	 * @param template The sort template string.
	 */
	public void setSort(String template) {
		if (template != null) {
			sortText.setText(template);
		}
	}

	/**
	 * Set a limit. This is best done before the tab gets visible.
	 *
	 * @param template The limit template string.
	 */
	public void setLimit(String template) {
		if (template != null) {
			limitText.setText(template);
		}
	}

	/**
	 * Builds a summary of the current query, sort and limit input and shows it as the tab's tooltip.
	 */
	public void updateSummary() {
		StringBuilder summary = new StringBuilder();

		String text = queryText.getText();
		// Query and sort are appended as typed, so whitespace-only text still adds an entry. The
		// limit is trimmed first.
		if (!text.isEmpty()) {
			summary.append("Query: ");
			summary.append(text);
		}

		text = sortText.getText();
		if (!text.isEmpty()) {
			summary.append("\n\nSort: ");
			summary.append(text);
		}

		text = limitText.getText().trim();
		if (!text.isEmpty()) {
			summary.append("\n\nLimit: ");
			summary.append(text);
		}
		tabItem.setToolTipText(summary.toString());
	}

	@Override
	public void onActivated(boolean active) {
		super.onActivated(active);
		// Focus goes to the query field when the tab is used in the job, otherwise to the checkbox
		// so it can be switched on.
		if (active) {
			if (isUseInJob()) {
				queryText.setFocus();
			} else {
				useCheckBox.setFocus();
			}
		}
	}

	/**
	 * Populate a "parameters" object with current query/sort/limit entered in the UI.
	 *
	 * @param parameters The parameters map to fill in.
	 * @return A non-null list of error messages, potentially empty if everything's
	 * alright.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List collectParameters(Map parameters) {
		List errors = new ArrayList(3);

		String queryText = this.queryText.getText();
		// The query is checked and stored untrimmed and is trimmed later in buildInputSpec; sort
		// is trimmed here. A blank field puts no key in the map.
		if (!queryText.isEmpty()) {
			String errorMsg = screen.validator.validateJson(queryText);
			if (errorMsg == null) {
				parameters.put("query", queryText);
			} else {
				errors.add("[" + getTabName() + "] Query: " + errorMsg);
			}
		}

		String sortText = this.sortText.getText().trim();
		if (!sortText.isEmpty()) {
			String errorMsg = screen.validator.validateJson(sortText);
			if (errorMsg == null) {
				parameters.put("sort", sortText);
			} else {
				errors.add("[" + getTabName() + "] Sort: " + errorMsg);
			}
		}

		if (!limitText.getText().trim().isEmpty()) {
			try {
				// Integer.decode also accepts hex and octal: "0x10" and "#10" give 16, "010" gives
				// 8. Values outside int range throw NumberFormatException and are reported as
				// unparsable.
				Integer limit = Integer.decode(limitText.getText().trim());
				// Zero and negative values are rejected, so a stored limit is always at least 1.
				if (limit > 0) {
					parameters.put("limit", limit);
				} else {
					errors.add("[" + getTabName() + "] Limit: Must be greater than 0");
				}
			} catch (NumberFormatException err) {
				// The message quotes the text untrimmed.
				errors.add("[" + getTabName() + "] Limit: Cannot parse number out of '" +
						limitText.getText() + "'");
			}
		}

		return errors;
	}

	/**
	 * @return The subordinate key under which the state of this tab can be saved.
	 */
	public static String getSubordinateStateKey() {
		return "dataInTab";
	}

	/**
	 * @return The data-in tab state.
	 */
	public final DataInTabState saveState() {
		// Navigation state is written before tab state, into the same map.
		DataInTabState state = new DataInTabState();
		saveNavigationState(state);
		saveTabState(state);
		return state;
	}

	@Override
	public StateMap createState() {
		// Always produces a DataInTabState, whose createHandler rebuilds the tab through the
		// restoring constructor.
		return saveState();
	}
}
