/*
 * Picks an editor for a document field by its FieldType. There are three kinds: inline table cell
 * editors, filter/document input editors, and modal dialogs for structured values. There are also
 * two fixed factories for plain text and for subdocuments. Any type without a case yields null, so
 * callers must check the result. Each editor that takes an IdFormatter gets a new instance; none
 * is shared.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.FieldType;
import t3.core.history.CollectionHistory;
import t3.utils.analytics.UsageTracker;
import t3.utils.docsview.bson.editors.ArrayEditorDialog;
import t3.utils.docsview.bson.editors.BinaryCellEditor;
import t3.utils.docsview.bson.editors.BinaryEditorDialog;
import t3.utils.docsview.bson.editors.CodeCellEditor;
import t3.utils.docsview.bson.editors.CodeEditorDialog;
import t3.utils.docsview.bson.editors.CodeWithScopeCellEditor;
import t3.utils.docsview.bson.editors.CodeWithScopeEditorDialog;
import t3.utils.docsview.bson.editors.DbRefCellEditor;
import t3.utils.docsview.bson.editors.DbRefEditorDialog;
import t3.utils.docsview.bson.editors.ObjectEditorDialog;
import t3.utils.docsview.bson.editors.ObjectIdCellEditor;
import t3.utils.docsview.bson.editors.SymbolCellEditor;
import t3.utils.docsview.bson.editors.TimestampCellEditor;
import t3.utils.docsview.bson.editors.validators.ObjectIdValidator;
import t3.utils.docsview.bson.editors.validators.SymbolValidator;
import t3.utils.docsview.bson.editors.validators.TimestampValidator;
import t3.utils.docsview.editors.validators.BooleanValidator;
import t3.utils.docsview.editors.validators.DateValidator;
import t3.utils.docsview.editors.validators.NumberValidator;
import t3.utils.docsview.editors.validators.StructureValidator;
import t3.utils.docsview.editors.validators.TextValidator;
import t3.utils.docsview.editors.inputs.DocumentEditor;
import t3.utils.docsview.editors.inputs.FieldTypeEditor;
import t3.utils.docsview.editors.inputs.StringValidatedEditor;
import t3.utils.docsview.editors.inputs.ValidatedEditor;
import t3.utils.transfer.IdFormatter;

public class CellEditorFactory {
	
	public static CellEditor createCellEditor( FieldType type, Composite parent ) {
		// The usage event is logged before the switch, so it is recorded even for types that end
		// up with no editor.
		UsageTracker.INSTANCE.logInlineEditStarted();
		switch( type ) {
			case    STRING			: return new StringCellEditor( parent );
			case    CODE			: return new CodeCellEditor( parent, new IdFormatter());
			case    CODE_WITH_SCOPE	: return new CodeWithScopeCellEditor( parent, new IdFormatter());
			case 	BOOLEAN			: return new BooleanCellEditor( parent );
			case    DATE 			: return new DateCellEditor( parent );
			case    TIMESTAMP		: return new TimestampCellEditor( parent );
			// All four numeric types fall through to the same NumberCellEditor.
			case    NUMBER 			:
			case    NUMBER_INT 		:
			case    NUMBER_DECIMAL 	:
			case    NUMBER_LONG 	: return new NumberCellEditor( parent );
			case	OBJECT_ID		: return new ObjectIdCellEditor( parent );
			case	SYMBOL			: return new SymbolCellEditor( parent );
			case 	REGEX			: return new RegexCellEditor( parent );
			case 	DBREF			: return new DbRefCellEditor( parent, new IdFormatter());
			case 	BINARY			: return new BinaryCellEditor( parent, new IdFormatter());
		    // ARRAY, OBJECT and any other type without a case here get null, so no inline cell
		    // editor is offered for them.
		    default : 
		    	return null;
		}
	}

	/**
	 * Scalar types get a ValidatedEditor with a type-specific validator. Structured types (CODE,
	 * CODE_WITH_SCOPE, REGEX, DBREF, BINARY, ARRAY, OBJECT) get a FieldTypeEditor told which type
	 * it edits. STRING alone uses StringValidatedEditor.
	 */
	public static DocumentEditor createFilterEditor( FieldType type, Composite parent ) {
		switch( type ) {
			case    STRING 			: return new StringValidatedEditor(parent, new TextValidator(), FieldType.STRING, new IdFormatter()); 
			case    CODE 			: return new FieldTypeEditor( parent, FieldType.CODE, new IdFormatter());
			case 	BOOLEAN			: return new ValidatedEditor( parent, new BooleanValidator(), new IdFormatter());
			case    DATE 			: return new ValidatedEditor( parent, new DateValidator(), new IdFormatter());
			// The four numeric types share one NumberValidator.
			case    NUMBER 			:
			case    NUMBER_INT 		:
			case    NUMBER_DECIMAL 	:
			case    NUMBER_LONG 	: return new ValidatedEditor( parent, new NumberValidator(), new IdFormatter());
			case    TIMESTAMP		: return new ValidatedEditor( parent, new TimestampValidator(), new IdFormatter());
			case    CODE_WITH_SCOPE	: return new FieldTypeEditor( parent, FieldType.CODE_WITH_SCOPE, new IdFormatter());
			case	OBJECT_ID		: return new ValidatedEditor( parent, new ObjectIdValidator(), new IdFormatter());
			case 	REGEX			: return new FieldTypeEditor( parent, FieldType.REGEX, new IdFormatter());
			case 	DBREF			: return new FieldTypeEditor( parent, FieldType.DBREF, new IdFormatter());
			case 	BINARY			: return new FieldTypeEditor( parent, FieldType.BINARY, new IdFormatter());
			case 	SYMBOL			: return new ValidatedEditor( parent, new SymbolValidator(), new IdFormatter());
			case 	ARRAY			: return new FieldTypeEditor( parent, FieldType.ARRAY, new IdFormatter());
			case 	OBJECT			: return new FieldTypeEditor( parent, FieldType.OBJECT, new IdFormatter());
		    // Any type not listed above gets no filter editor and returns null.
		    default : 
		    	return null;
		}
	}

	/**
	 * Only types that need a separate window get a dialog. Each dialog receives the
	 * CollectionHistory so it can offer history options. The STRING dialog is the only one built
	 * without an IdFormatter.
	 */
	public static EditorDialog createDialogEditor( FieldType type, Shell shell, CollectionHistory mongoDocument ) {
		switch( type ) {
			case    STRING : 			return new StringEditorDialog( shell, mongoDocument );
			case    CODE : 				return new CodeEditorDialog( shell, new IdFormatter(), mongoDocument );
			case    CODE_WITH_SCOPE	: 	return new CodeWithScopeEditorDialog( shell, new IdFormatter(), mongoDocument );
			case 	REGEX			: 	return new RegexEditorDialog( shell, new IdFormatter(), mongoDocument );
			case 	DBREF			: 	return new DbRefEditorDialog( shell, new IdFormatter(), mongoDocument );
			case 	BINARY			: 	return new BinaryEditorDialog( shell, new IdFormatter(), mongoDocument );
			case 	ARRAY			:	return new ArrayEditorDialog( shell, new IdFormatter(), mongoDocument );
			case	OBJECT			: 	return new ObjectEditorDialog( shell, new IdFormatter(), mongoDocument );
		    // BOOLEAN, DATE, the numeric types and others return null here; TypedTextCellEditor
		    // clears its dialogOpened flag and does nothing when it gets null.
		    default : 
		    	return null;
		}
	}
	
	/**
	 * Free-form text is accepted through a TextValidator.
	 */
	public static DocumentEditor createDocumentEditor( Composite parent ) {
		return new ValidatedEditor( parent, new TextValidator(), new IdFormatter());
	}

	/**
	 * Input must pass StructureValidator before it is accepted.
	 */
	public static DocumentEditor createSubdocumentEditor( Composite parent ) {
		return new ValidatedEditor( parent, new StructureValidator(), new IdFormatter());
	}
}
