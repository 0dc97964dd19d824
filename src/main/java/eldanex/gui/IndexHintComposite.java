package eldanex.gui;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.BSONException;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonNumber;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.editor.EditorLang;
import t3.utils.editor.widgets.JsonFormatter;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.prefs.editor.EditorPreferences;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactory;

/**
 * Lets the user pick an index hint: a $natural collection scan, an index name, or a spec document.
 * The hint is recomputed from the widgets on every change.
 */
public final class IndexHintComposite extends Composite
		implements NavigationHandler {

	private static final String indexSpecComment = "// Provide a specification document \n" +
			"\t// describing an existing collection index";

	private static final String defaultIndexSpec = "{\n" +
			"\t// Provide a specification document \n" +
			"\t// describing an existing collection index\n" +
			"}";

	private static final String compositeName = "IndexHintComposite";

	/** The "use-hint" checkbox at the top. */
	public final Button useIndexHintButton;
	/** Container for the disableable UI rest. */
	private final Composite optionsPanel;

	/** Cached state; derived from widgets. */
	private boolean useIndexHint = false;
	/** Cached state; derived from widgets. */
	IndexHintType indexHintType = IndexHintType.COLLECTION_SCAN;

	/** Radio button for the "collection scan" hint mode. */
	Button collectionScanButton;
	/** Direction dropdown (natural / reverse) for the collection-scan mode. */
	private Combo scanDirectionCombo;

	/** Radio button for the "index name" hint mode. */
	public Button indexNameButton;
	/** Dropdown with index names of the underlying collection. */
	private Combo indexNameCombo;
	/** Index name from the restored state; applied on refresh. */
	public String selectedIndexName = null;

	/** Radio button for the "index spec document" hint mode. */
	Button indexSpecButton;
	/** Editor for the user-provided index specification document. */
	ViewerSettings indexSpecEditor;
	/** Cached text of the index spec from the last edit; used to detect real changes. */
	String lastIndexSpec;

	/** The hint value derived from the current widget state (may be null). */
	private BsonValue hintValue = null;
	/** Error message arising from hint computation, if any. */
	private String hintError;

	/** Listeners notified whenever the hint changes. */
	private final List listeners = new ArrayList<>();
	/** Callback returning the index names of the underlying collection. */
	private Supplier indexNamesSupplier;
	/** Callback to refresh the query code widget after a state change. */
	private Runnable updateQueryCodeWidget;

	/**
	 * A restored instance is returned as is. Only a freshly built one starts state tracking here.
	 */
	public static IndexHintComposite create( Composite parent, int style, Supplier indexNamesSupplier, Runnable updateQueryCodeWidget ) {
		final ParamMap params = new ParamMap( "parent", parent, "style", style, "indexNamesSupplier", indexNamesSupplier, "updateQueryCodeWidget", updateQueryCodeWidget );
		IndexHintComposite composite = (IndexHintComposite) NavigationHandler.restoreInstance(IndexHintComposite.class, params);
		if( composite == null ) {
			composite = new IndexHintComposite( parent, style, indexNamesSupplier, updateQueryCodeWidget );
			composite.initStateTracking();
		}
		return composite;
	}

	IndexHintComposite(SavedState state, ParamMap params) {
		this(
			(Composite) params.get("parent"),
			(Integer) params.get("style"),
			(Supplier) params.get("indexNamesSupplier"),
			(Runnable) params.get("updateQueryCodeWidget")
		);

		// Keys absent from the saved state keep the field defaults.
		if (state.get("useIndexHint") != null)
			this.useIndexHint = (boolean) state.get("useIndexHint");

		if (state.get("indexHintType") != null) {
			// Version 1 stored the enum object itself, while later versions store its name,
			// matching captureState.
			if (state.getVersion() == 1)
				this.indexHintType = (IndexHintType) state.get("indexHintType");
			else
				this.indexHintType = IndexHintType.valueOf((String) state.get("indexHintType"));

			// States up to version 2 hold per-widget subordinate states. Newer ones carry flat
			// keys read by applyState, which runs only when indexHintType is present.
			if (state.getVersion() <= 2) {
				this.restoreSubordinate(scanDirectionCombo, "scanDirectionDropDown");
				this.restoreSubordinate(indexNameCombo, "indexNamesDropDown");
				this.restoreSubordinate(indexSpecEditor, "indexSpecEditor");
				this.restoreSubordinateStates();
			} else
				this.applyState(state);
		}

		// The checkbox is set directly, so enabled states are refreshed by hand afterwards.
		this.useIndexHintButton.setSelection(useIndexHint);
		updateEnabledStates();
	}

	public IndexHintComposite( Composite parent, int style, Supplier indexNamesSupplier, Runnable updateQueryCodeWidget ) {
		super( parent, style );
		this.indexNamesSupplier = indexNamesSupplier;
		this.updateQueryCodeWidget = updateQueryCodeWidget;
		// Two columns in the options panel pair each radio row with its combo or editor on one
		// line.
		setLayout( GridLayoutBuilder.create().margins( 0, 8 ).columns( 2 ).build() );

		useIndexHintButton = DisplayUtils.createCheckbox( this );
		useIndexHintButton.setText( "Use index hint" );
		useIndexHintButton.setLayoutData( GridDataBuilder.create().grab( true, false ).span( 2, 1 ).build() );
		useIndexHintButton.addSelectionListener( new UseIndexHintListener(this) );

		optionsPanel = new Composite( this, SWT.NONE );
		optionsPanel.setLayoutData( GridDataBuilder.create().grab( true, false ).span( 2, 1 ).build() );
		optionsPanel.setLayout( GridLayoutBuilder.create().margins( 20, 5 ).columns( 2 ).build() );

		buildCollectionScanRow();
		buildIndexNameRow();
		buildIndexSpecRow();

		// Starts disabled, because useIndexHint is false until set.
		updateEnabledStates();
	}

	/** Enables or disables all child controls and notifies change listeners. */
	public void setUseIndexHint(boolean useIndexHint) {
		this.useIndexHint = useIndexHint;
		updateEnabledStates();
		// Notifies both state listeners and change listeners, unlike setHint.
		fireStateChanged();
		fireChanged();
	}

	/** Applies the saved scan direction, index name and index spec text, where present. */
	void applyState(SavedState state) {
		if (state.get("collectionScanIndex") != null)
			scanDirectionCombo.select((Integer) state.get("collectionScanIndex"));
		if (state.get("indexName") != null)
			selectedIndexName = (String) state.get("indexName");
		// The spec text replaces the editor's initial text only when it was saved.
		if (state.get("indexSpecText") != null)
			indexSpecEditor.setInitialText((String) state.get("indexSpecText"));
	}

	private void buildCollectionScanRow() {
		final Composite row = new Composite(optionsPanel, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().build());
		row.setLayoutData(GridDataBuilder.create().build());

		collectionScanButton = new Button( row, SWT.RADIO );
		collectionScanButton.setText( "Perform collection scan:" );
		// Collection scan is the preselected mode, matching the initial indexHintType.
		collectionScanButton.setSelection( true );
		collectionScanButton.setLayoutData( GridDataBuilder.create().align(SWT.LEFT, 128).build() );
		collectionScanButton.addSelectionListener( new CollectionScanButtonListener(this) );
		scanDirectionCombo = (Combo) WidgetFactory.COMBO.create( optionsPanel );
		scanDirectionCombo.setLayoutData( GridDataBuilder.create().grab( true, false ).build() );
		Arrays.stream( ScanDirection.values() )
			.forEach( (ds) -> scanDirectionCombo.add(ds.toString()) );
		scanDirectionCombo.select( 0 );
		scanDirectionCombo.addSelectionListener( new ScanDirectionComboListener(this) );
	}

	private void buildIndexNameRow() {
		final Composite row = new Composite( optionsPanel, SWT.NONE );
		row.setLayout( GridLayoutBuilder.create().build() );
		row.setLayoutData( GridDataBuilder.create().build() );

		indexNameButton = new Button( row, SWT.RADIO );
		indexNameButton.setText( "Select index name:" );
		indexNameButton.setLayoutData( GridDataBuilder.create().align( SWT.LEFT, 128 ).build() );
		indexNameButton.addSelectionListener( new IndexNameButtonListener(this) );
		indexNameCombo = (Combo) WidgetFactory.COMBO.create( optionsPanel );
		indexNameCombo.setLayoutData( GridDataBuilder.create().grab( true, false ).build() );
		// Must run before select(0) so that the combo already holds the supplier's names.
		refreshIndexNames();
		indexNameCombo.select( 0 );
		indexNameCombo.addSelectionListener( new IndexNameComboListener(this) );
		indexNameCombo.addMouseListener( new IndexNameComboMouseListener(this) );
	}

	private void buildIndexSpecRow() {
		final Composite row = new Composite( optionsPanel, SWT.NONE );
		row.setLayout( GridLayoutBuilder.create().build() );
		row.setLayoutData( GridDataBuilder.create().hint(SWT.DEFAULT, 100).build() );

		indexSpecButton = new Button( row, SWT.RADIO );
		indexSpecButton.setText( "Provide index specification:" );
		indexSpecButton.addSelectionListener( new IndexSpecButtonListener(this) );
		indexSpecEditor = new ViewerSettings( optionsPanel, SWT.BORDER,
				EditorLang.JAVA_JSON,  6 );
		indexSpecEditor.setInitialText( defaultIndexSpec );
		indexSpecEditor.addTextModifyListener( (ModifyListener) e -> {
			final String newIndexSpec = indexSpecEditor.getTextSupplier().get();
			// Skips recomputing and notifying when the text is unchanged. The first edit always
			// fires because lastIndexSpec starts null.
			if( !newIndexSpec.equals( lastIndexSpec ) ) {
				computeHintValue();
				fireStateChanged();
				fireChanged();
				lastIndexSpec = newIndexSpec;
			}
		});
		indexSpecEditor.getViewer().getTextWidget().addKeyListener( new IndexSpecKeyListener(this) );
	}

	/** Propagates the master enable/disable state to every widget in the optional section. */
	private void updateEnabledStates() {
		// Blanket enable or disable first. Radio buttons sit inside row composites, so their
		// children are handled here too; the editor is left out.
		for (final Control widget : optionsPanel.getChildren()) {
			if (widget instanceof Composite && ! (widget instanceof ViewerSettings))
				for (final Control inner : ((Composite) widget).getChildren())
					inner.setEnabled(useIndexHint);
			widget.setEnabled(useIndexHint);
		}
		collectionScanButton.setSelection(indexHintType == IndexHintType.COLLECTION_SCAN);
		indexNameButton.setSelection(indexHintType == IndexHintType.INDEX_NAME);
		indexSpecButton.setSelection(indexHintType == IndexHintType.INDEX_SPEC_DOC);
		// Runs after the blanket pass so that only the widget of the chosen mode stays enabled.
		updateControlStates();
	}

	/** Enables or disables each mode widget according to the selected hint type. */
	final void updateControlStates() {
		scanDirectionCombo.setEnabled(useIndexHint && indexHintType == IndexHintType.COLLECTION_SCAN);
		indexNameCombo.setEnabled(useIndexHint && indexHintType == IndexHintType.INDEX_NAME);
		indexSpecEditor.setEnabled(useIndexHint && indexHintType == IndexHintType.INDEX_SPEC_DOC);
		computeHintValue();
	}

	/** Recomputes {@link #hintValue} from the current widget state; it stays {@code null} when no hint applies.
	 *  Parse errors are stored in {@link #hintError}. */
	final void computeHintValue() {
		// With the hint off, the result stays null and hintError is cleared.
		BsonValue result = null;
		hintError = null;

		if (useIndexHint)
			switch (indexHintType) {
			case COLLECTION_SCAN:
				final int selIdx = scanDirectionCombo.getSelectionIndex();
				final ScanDirection ds = ScanDirection.fromString(scanDirectionCombo.getItem(selIdx));
				// Natural maps to {"$natural": 1} and reverse to {"$natural": -1}.
				if (ds == ScanDirection.NATURAL)
					result = new BsonDocument( "$natural", new BsonInt32(1) );
				else if (ds == ScanDirection.REVERSE)
					result = new BsonDocument( "$natural", new BsonInt32(-1) );
				break;
			case INDEX_NAME:
				final int selIdx1 = indexNameCombo.getSelectionIndex();
				if (selIdx1 >= 0)
					result = new BsonString( indexNameCombo.getItem(selIdx1) );
				break;
			case INDEX_SPEC_DOC:
				// Empty editor text yields no hint at all.
				if ( ! indexSpecEditor.getText().isEmpty() ) {
					// Preset so that a parse failure leaves an empty document as the hint, with
					// hintError holding the message.
					result = new BsonDocument();
					try {
						// Replace all the single-line "//" comments with nothing before it
						// passing it to parsing the spec document
						final String text = indexSpecEditor.getText()
								.replaceAll("//.*", "");
						result = BsonDocument.parse( text );
					} catch (JsonParseException | BSONException ex) {
						hintError = ex.getMessage();
					} catch (NumberFormatException ex) {
						hintError = "Illegal number: " + ex.getMessage();
					}
				}
				break;
			default:
				break;
			}
		
		hintValue = result;
	}

	/** Sets an index hint from a BsonValue. Passing {@code null} clears the hint.
	 *
	 * @throws InvalidHintException when the index name or spec does not match the current collection.*/
	public void setHint(BsonValue hint) throws InvalidHintException {
		// Any non-null hint turns the hint on. A document with $natural selects a scan, and any
		// other document becomes the spec text.
		if (hint != null) {
			useIndexHint = true;
			if (hint instanceof BsonString)
				this.selectIndexName((BsonString) hint);
			else if (hint instanceof BsonDocument) {
				BsonDocument hintDoc = (BsonDocument) hint;
				if (hintDoc.containsKey("$natural"))
					this.selectNatural(hintDoc);
				else
					this.setIndexSpec(hintDoc);
			} else
				throw new InvalidHintException( "The hint must either be an index name or an index specification document." );
		} else {
			// Clearing also resets the cached value; the recompute below keeps it null.
			useIndexHint = false;
			hintValue = null;
		}
		
		this.useIndexHintButton.setSelection(this.useIndexHint);
		this.updateEnabledStates();
		// Only state listeners are notified; listeners added through addChangeListener are not run
		// here.
		this.fireStateChanged();
	}

	/** Selects the combo entry for {@code indexName}; throws if no such index exists in the collection. */
	private void selectIndexName(BsonString indexName) throws InvalidHintException {
		// Matching is exact against the names currently in the combo, so a stale list rejects a
		// valid index.
		int idx = indexNameCombo.indexOf(((BsonString) indexName).getValue());
		if (idx < 0)
			throw new InvalidHintException( String.format("Index with the name \"%s\" does not exist in the current collection.", indexName.getValue()) );
		indexHintType = IndexHintType.INDEX_NAME;
		indexNameCombo.select(idx);
	}

	/** Selects the natural-ordering entry (natural or reverse) based on the sign of the {@code $natural} field. */
	private void selectNatural(BsonDocument natural) throws InvalidHintException {
		BsonValue order = natural.get("$natural");
		// parsing string to long for validation
		if (order instanceof BsonString)
			try {
				// A numeric string such as "-1" is accepted and treated like the number.
				order = new BsonInt64( Long.parseLong(  ((BsonString) order).getValue() ) );
			} catch (NumberFormatException ex) {
				throw new InvalidHintException( "The value of the \"$natural\" field in the index hint must be an integer." );
			}

		if (order instanceof BsonNumber) {
			indexHintType = IndexHintType.COLLECTION_SCAN;
			// Zero and positive values select natural, negative values select reverse.
			int selIndex = (((BsonNumber) order).longValue() >= 0) ?
				scanDirectionCombo.indexOf(ScanDirection.NATURAL.toString()) :
				scanDirectionCombo.indexOf(ScanDirection.REVERSE.toString());
			scanDirectionCombo.select(selIndex);
		} else
			throw new InvalidHintException( "The value of the \"$natural\" field in the index hint must be an integer." );
	}

	/** Sets the index-spec editor to {@code indexSpec} and switches the mode to index-spec-document. */
	private void setIndexSpec(final BsonDocument indexSpec) {
		indexHintType  = IndexHintType.INDEX_SPEC_DOC;
		// Setting the text fires the modify listener, which recomputes the hint when the text
		// differs.
		indexSpecEditor.setText( JsonFormatter.format( indexSpec.toJson(), EditorPreferences.getInstance().getIndentation() ) );
	}

	/** {@return the last error message generated during hint value computation, if any.} */
	public String getHintError() {
		return hintError;
	}

	/** {@return the index hint value in the currently selected mode.} */
	public Optional getHint() {
		return Optional.ofNullable(hintValue);
	}
	
	/** Adds an action that gets triggered whenever the hint changes. */
	public void addChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	/** Notifies all change listeners. */
	final void fireChanged() {
		listeners.forEach((Consumer<Runnable>) Runnable::run);
	}

	/** Sets the callback that supplies the index names of the underlying collection.
	 * @param indexNamesSupplier the callback to fetch index names */
	public void setIndexNamesSupplier(Supplier indexNamesSupplier) {
		this.indexNamesSupplier = indexNamesSupplier;
	}

	/** Refreshes the index-name dropdown from the configured supplier and re-selects the previous entry where possible. */
	public void refreshIndexNames() {
		if (indexNamesSupplier != null) {
            // A restored selectedIndexName takes precedence over the old position. Out-of-range
            // results fall back to the first entry.
            int selIdx = indexNameCombo.getSelectionIndex();
            indexNameCombo.removeAll();
            ((Collection) indexNamesSupplier.get() ).forEach( (Consumer<String>) indexNameCombo::add );
            if (selectedIndexName != null) {
				selIdx = indexNameCombo.indexOf(selectedIndexName);
			}
            indexNameCombo.select(selIdx >= 0 && selIdx < indexNameCombo.getItemCount() ? selIdx : 0);
            // Recomputes and notifies only while the hint is on and the index-name mode is chosen.
            if ( useIndexHintButton.getSelection() && indexNameButton.getSelection() ) {
                computeHintValue();
                fireStateChanged();
                fireChanged();
                updateQueryCodeWidget.run();
            }
        }
	}

	/** Measures the maximum pixel widths of the button column and combo column of this composite.
	 *
	 * @return {@code {maxButtonWidth, maxComboWidth}} */
	public int[] measureLabelWidths() {
		int[] result = new int[] { 0, 0 };
		for (final Control child : optionsPanel.getChildren()) {
			if (child instanceof Button)
				result[0] = Math.max( result[0], child.computeSize(SWT.DEFAULT, SWT.DEFAULT).x );
			else if (child instanceof Combo || child instanceof ViewerSettings) 
				result[1] = Math.max( result[1], child.computeSize(SWT.DEFAULT, SWT.DEFAULT).x );
		}
		return result;
	}

	/** Applies the given column widths as width hints to labels and combo-like widgets. */
	public void alignWidths(int[] minWidths) {
		for (final Control child : optionsPanel.getChildren()) {
			if (child instanceof Label)
				child.setLayoutData( GridDataBuilder.create().hint( minWidths[0], SWT.DEFAULT ).build() );
			else if (child instanceof Combo || child instanceof ViewerSettings)
				child.setLayoutData( GridDataBuilder.create().grab( true, false ).hint( minWidths[1], SWT.DEFAULT ).build() );					
		}
	}

	public static String getSubordinateStateKey() {
		return "indexHintComposite";
	}

	public SavedState captureState() {
		final SavedState result = new SavedState();
		result.put("useIndexHint", this.useIndexHint);
		result.put("indexHintType", indexHintType.name());
		result.put("collectionScanIndex", scanDirectionCombo.getSelectionIndex());
		// The index name is saved only if one is selected.
		if (indexNameCombo.getSelectionIndex() >= 0)
			result.put("indexName", indexNameCombo.getItem(indexNameCombo.getSelectionIndex()));
		result.put("indexSpecText", indexSpecEditor.getText());

		return result;
	}

	public static void registerConverters(XStream xstream) {
		// XStream reads and writes IndexHintType under this alias, so changing it stops XML naming
		// the old alias from resolving.
		xstream.aliasType("t3.eldanex.gui.cy", IndexHintType.class);
	}
	
	/** {@inheritDoc} */
	@Override
	public StateMap getState() {
		return captureState();
	}
}
