/*
 * Holds the naming state for one item taken from a list. The constructor takes the first list
 * element, derives its field type from the record the mapper returns for it, and calls
 * NameUtils.generate on the item's name with an empty exclusion set. makeUnique stores the names
 * to avoid and regenerates the name only when the current one collides. The setters replace the
 * item, field type or name without any check.
 */
package t3.eldanex.gui.fieldnames;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import t3.veltavio.FieldTypes;
import t3.veltavio.data.DataRecord;
import app.utils.document.FieldType;
import t3.utils.names.NameUtils;
import t3.utils.names.NamedItem;

class UniqueNameResolver {

	final List items;
	final Function recordMapper;

	boolean editing;
	Set excludedNames;

	NamedItem item;
	FieldType fieldType;
	String uniqueName;

	public UniqueNameResolver( List items, Function recordMapper ){
		this.items = items;
		this.recordMapper = recordMapper;
		this.editing = false;
		this.excludedNames = Collections.emptySet();
		// An empty list makes get(0) throw, so at least one item is required.
		this.item = (NamedItem)items.get( 0 );
		this.fieldType = FieldTypes.fieldTypeOf( (DataRecord)recordMapper.apply( item ), FieldTypes.DEFAULT_TYPE );
		this.uniqueName = NameUtils.generate( item.getName(), excludedNames );
	}

	public void setEditing( boolean editing ){
		this.editing = editing;
	}

	public void makeUnique( Set names ){
		excludedNames = new HashSet( names );
		if( names.contains( uniqueName ) )
			uniqueName = NameUtils.generate( item.getName(), names );
	}

	public void setItem( NamedItem item ){
		this.item = item;
	}

	public void setFieldType( FieldType fieldType ){
		this.fieldType = fieldType;
	}

	public void setUniqueName( String uniqueName ){
		this.uniqueName = uniqueName;
	}

}
