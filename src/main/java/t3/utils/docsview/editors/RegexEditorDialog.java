/*
 * Modal editor for a BSON regular expression: a pattern text area plus one checkbox per
 * java.util.regex flag, keyed by the flag bit. A value given to setInitialValue before the dialog
 * area is built prefills the text and checkboxes. On OK, the checked visible flags are combined
 * and the pattern is test-compiled with java.util.regex. On success the result is stored as a
 * BsonRegularExpression whose option string comes from RegexFlags; on failure an error is shown
 * and the dialog stays open. If a CollectionHistory is available, an extra checkbox toggles its
 * recording, and open() calls startOperation on it first.
 */
package t3.utils.docsview.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.CollectionHistory;
import t3.utils.Evaluator;
import t3.utils.RegexFlags;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.gui.dialogs.ErrorDialogs;

public class RegexEditorDialog extends EditorDialog {

	final CollectionHistory document;
	Text patternText;
	BsonRegularExpression compiledPattern;
	BsonRegularExpression initialPattern;
	/**
	 * Each checkbox is stored under the Pattern flag bit it sets, so the bits can be read and
	 * written by iterating this map.
	 */
	private final Map<Integer, Button> flagButtons = new HashMap<>();
	/**
	 * Marks which flags are offered; every button key must have an entry here, because the loop in
	 * createDialogArea unboxes the result of get.
	 */
	private final Map<Integer, Boolean> flagEnabled = new HashMap<>();
	private static final int unicodeCharacterClassFlag = 0x100;

	public RegexEditorDialog( Shell parentShell, Evaluator evaluator, CollectionHistory mongoDocument ) {
		super( parentShell, evaluator );
		document = mongoDocument;
		// CANON_EQ, UNIX_LINES, LITERAL and UNICODE_CASE are false, so their checkboxes are built
		// but hidden.
		flagEnabled.put(Pattern.CANON_EQ, false);
		flagEnabled.put(Pattern.UNIX_LINES, false);
		flagEnabled.put(unicodeCharacterClassFlag, true);
		flagEnabled.put(Pattern.CASE_INSENSITIVE, true);
		flagEnabled.put(Pattern.MULTILINE, true);
		flagEnabled.put(Pattern.DOTALL, true);
		flagEnabled.put(Pattern.LITERAL, false);
		flagEnabled.put(Pattern.UNICODE_CASE, false);
		flagEnabled.put(Pattern.COMMENTS, true);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// The packed starting size becomes the minimum, so the resizable window cannot shrink
		// enough to clip the checkboxes.
		getShell().setMinimumSize(getShell().getSize());
	}

	@Override
	protected void configureShell( Shell shell ) {
		super.configureShell( shell );
		shell.setText( "Editor: Regular Expression" );
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite frame = (Composite) super.createDialogArea(parent);
		frame.setLayout( GridLayoutBuilder.create().numColumns( 1 ).equalWidth( false ).spacing( 10, 10 ).margins( 10, 10 ).build() );
		patternText = new Text(frame, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// The height hint reserves room for five lines of pattern text.
		patternText.setLayoutData( GridDataBuilder.create().alignment( SWT.FILL, SWT.FILL ).grab( true, true ).hint( -1, DisplayUtils.heightFor( patternText.getLineHeight() ) * 5 ).build() );
		Group optionsGroup = new Group(frame, SWT.NONE);
		// With two equal columns, the checkboxes fill row by row in the order they are created
		// below.
		optionsGroup.setLayout( GridLayoutBuilder.create().numColumns( 2 ).equalWidth( true ).spacing( 15, 5 ).build() );
		optionsGroup.setLayoutData( GridDataBuilder.create().alignment( SWT.FILL, SWT.FILL ).grab( true, false ).build() );
		optionsGroup.setText("Options");
		{
			Button caseInsensitiveOption = new Button(optionsGroup, SWT.CHECK);
			caseInsensitiveOption.setText("Case insensitive matching (i)");
			caseInsensitiveOption.setToolTipText(String.format("By default, case-insensitive matching assumes that only characters%n" +
					"in the US-ASCII charset are being matched. Unicode-aware%n" +
					"case-insensitive matching can be enabled by activating the%n" +
					"Unicode flag (u) in conjunction with this flag."));
			flagButtons.put(Pattern.CASE_INSENSITIVE, caseInsensitiveOption);
		} {
			Button commentsOption = new Button(optionsGroup, SWT.CHECK);
			commentsOption.setText("Permit whitespace and comments in pattern (x)");
			commentsOption.setToolTipText(String.format("In this mode, whitespace is ignored, and embedded comments starting%n" +
			"with # are ignored until the end of a line."));
			flagButtons.put(Pattern.COMMENTS, commentsOption);
		} {
			Button multilineOption = new Button(optionsGroup, SWT.CHECK);
			multilineOption.setText("Enable multiline mode (m)");
			multilineOption.setToolTipText(String.format("In multiline mode the expressions ^ and $ match%n" +
			"just after or just before, respectively, a line terminator or the end of%n" +
			"the input sequence.  By default these expressions only match at the%n" +
			"beginning and the end of the entire input sequence."));
			flagButtons.put(Pattern.MULTILINE, multilineOption);
		} {
			Button dotAllOption = new Button(optionsGroup, SWT.CHECK);
			dotAllOption.setText("Enable dotall mode (s)");
			dotAllOption.setToolTipText(String.format("In dotall mode, the expression . matches any character,%n" +
			"including a line terminator.  By default this expression does not match%n" +
			"line terminators."));
			flagButtons.put(Pattern.DOTALL, dotAllOption);
		} {
			Button unicodeOption = new Button(optionsGroup, SWT.CHECK);
			unicodeOption.setText("Enable Unicode-aware case folding (u)");
			unicodeOption.setToolTipText(String.format("When this flag is specified then case-insensitive matching, when%n" +
					"enabled by the (u) flag, is done in a manner consistent with the Unicode Standard.%n" +
					"By default, case-insensitive matching assumes that only characters%n" +
					"in the US-ASCII charset are being matched."));
			flagButtons.put(Pattern.UNICODE_CASE, unicodeOption);
		} {
			Button unixOption = new Button(optionsGroup, SWT.CHECK);
			unixOption.setText("Enable Unix lines mode (d)");
			unixOption.setToolTipText(String.format("In this mode, only the \\n line terminator is recognized%n" +
			"in the behavior of . ^ and $"));
			flagButtons.put(Pattern.UNIX_LINES, unixOption);
		} {
			Button canonicalEquivalenceOption = new Button(optionsGroup, SWT.CHECK);
			canonicalEquivalenceOption.setText("Enable canonical equivalence (c)");
			canonicalEquivalenceOption.setToolTipText(String.format("When this flag is specified then two characters will be considered%n" +
					"to match if, and only if, their full canonical decompositions match."));
			flagButtons.put(Pattern.CANON_EQ, canonicalEquivalenceOption);
		} {
			Button literalParsingOption = new Button(optionsGroup, SWT.CHECK);
			literalParsingOption.setText("Enable literal parsing of the pattern (t)");
			literalParsingOption.setToolTipText(String.format("When this flag is specified then the input string that specifies%n" +
					"the pattern is treated as a sequence of literal characters.%n" +
					"Metacharacters or escape sequences in the input sequence will be%n" +
					"given no special meaning."));
			flagButtons.put(Pattern.LITERAL, literalParsingOption);
		}
		// A disabled flag's button gets "*" added and is hidden; okPressed then ignores it because
		// it checks isVisible.
		for (Map.Entry<Integer, Button> e : flagButtons.entrySet()) {
			if (!flagEnabled.get(e.getKey())) {
				Button b = e.getValue();
				b.setText(b.getText() + "*");
				b.setVisible(false);
			}
		}
		// Prefilling happens only if setInitialValue ran before the dialog area was created.
		if (null != initialPattern) {
			patternText.setText(initialPattern.getPattern());
			// Each box is checked when its bit is set. For example, flags 34 (CASE_INSENSITIVE 2 |
			// DOTALL 32) checks the key-2 and key-32 boxes, since 34&2 and 34&32 are non-zero,
			// while MULTILINE (8) stays clear. Hidden boxes may be checked too, but they are never
			// read back.
			int flags = RegexFlags.toFlagBits(initialPattern.getOptions());
			for (Map.Entry<Integer, Button> e : flagButtons.entrySet()) {
				e.getValue().setSelection((flags & e.getKey()) > 0);
			}
		}

		// The history section is added to parent, as a sibling below the options frame, and only
		// when a history is present and available. Both controls are enabled only if the history
		// has a collection and is allowed; the note is also enabled only while recording.
		if (document != null && document.isAvailable()) {
			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout( GridLayoutBuilder.create().numColumns( 1 ).equalWidth( false ).spacing( 10, 10 ).margins( 10, 10 ).build() );
			final Button recordSelectedDocstodMongoDocument = new Button(body, SWT.CHECK);
			recordSelectedDocstodMongoDocument.setLayoutData( GridDataBuilder.create().alignment( SWT.FILL, SWT.FILL ).grab( true, false ).build() );
			recordSelectedDocstodMongoDocument.setText("Add documents updated through this operation to Collection History.");
			recordSelectedDocstodMongoDocument.setEnabled( document.hasCollection() && document.isAllowed() );
			recordSelectedDocstodMongoDocument.setSelection(document.isRecording());
			recordSelectedDocstodMongoDocument.addSelectionListener( new OptionToggleListener( this, recordSelectedDocstodMongoDocument ));
			final Text descriptionText = new Text(body, SWT.WRAP);
			descriptionText.setLayoutData( GridDataBuilder.create().alignment( SWT.FILL, SWT.FILL ).grab( true, false ).build() );
			descriptionText.setEditable(false);
			descriptionText.setBackground(parent.getBackground());
			descriptionText.setText("This may increase the time necessary to complete this operation.");
			descriptionText.setEnabled( document.hasCollection() && document.isAllowed() && document.isRecording() );
		}

		return frame;
	}

	@Override
	public int open() {
		// startOperation runs on every open, before the window is created.
		if (document != null)
			document.startOperation();
		return super.open();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons
		createButton(parent, 0, IDialogConstants.OK_LABEL, true);
		createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	public void setInitialValue( Object value ) {
		// A value of any other type throws ClassCastException; null leaves the dialog empty.
		initialPattern = (BsonRegularExpression) value;

	}

	@Override
	protected void okPressed() {
    	String pattern = patternText.getText();
    	int flags = 0;
		// Only boxes that are both checked and visible count; with case-insensitive (2) and
		// multiline (8) checked, flags is 10.
		for (Map.Entry<Integer, Button> e : flagButtons.entrySet()) {
			Button b = e.getValue();
			if (b.getSelection() && b.isVisible()) {
				flags |= e.getKey();
			}
		}
		try {
			// Compiling only checks that the pattern and flags are accepted; the Pattern object is
			// discarded.
			Pattern.compile(pattern, flags);
			compiledPattern = new BsonRegularExpression(pattern, RegexFlags.toOptionString(flags));
		} catch (PatternSyntaxException | StringIndexOutOfBoundsException pse) {
    		ErrorDialogs.show(getShell(), "Parse Error", "The provided pattern is not valid", pse);
    		return;
		} catch (IllegalArgumentException iea) {
			ErrorDialogs.show(getShell(), "Parse Error", "Selected flags can't be processed.", iea);
			return;
		}
		// The dialog is closed with OK only after the pattern has been accepted and stored.
		super.okPressed();
	}

	/**
	 * This stays null until an OK press succeeds, so a cancelled dialog yields a null result.
	 */
	public BsonRegularExpression getCompiledPattern() {
    	return compiledPattern;
    }

	@Override
	public Object getResult() {
		return getCompiledPattern();
	}
}
