/*
 * Provides a combo editor for the type column. Choices are the supported field types, labelled by
 * toString with UNDEFINED shown as "Autodetect"; a pick is stored only on ItemType rows and then
 * rebuilds field mappings and notifies listeners. Rows that can't be edited never open the editor.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.veltavio.FieldTypeMapper;
import app.utils.document.FieldType;
import t3.utils.viewer.ComboEditingSupport;

class TypeEditingSupport extends ComboEditingSupport {
   final ScriptHost host;

   TypeEditingSupport( ScriptHost host, ColumnViewer viewer ) {
      super(viewer);
      this.host = host;
   }

   @Override
   protected boolean canEdit( Object element ) {
      return ((ListItem) element).isEditable();
   }

   protected String typeLabel( FieldType type ) {
      // Uses toString, while FieldTypeLabelProvider uses getDescription, so combo labels can
      // differ from the cell text.
      return type == FieldType.UNDEFINED ? "Autodetect" : type.toString();
   }

   protected FieldType typeOf( Object element ) {
      return ((ListItem) element).getType();
   }

   /**
    * Non-ItemType rows ignore the choice, with no mapping update or state event.
    */
   protected void setTypeValue( Object element, FieldType key ) {
      if (element instanceof ItemType) {
         ((ItemType) element).setType(key);
         this.host.updateFieldMappings();
         this.host.fireStateChanged();
      }
   }

   protected FieldType[] typeChoices( Object element ) {
      // A new array on each call, built from the same supported set FieldList uses when mapping
      // schema columns.
      return (FieldType[]) FieldTypeMapper.SUPPORTED_TYPES.toArray(new FieldType[0]);
   }

   @Override
   protected Object[] getChoices( Object element ) {
      return this.typeChoices(element);
   }

   @Override
   protected void setChoice( Object element, Object value ) {
      this.setTypeValue(element, (FieldType) value);
   }

   @Override
   protected Object getChoice( Object element ) {
      return this.typeOf(element);
   }

   @Override
   protected String getChoiceLabel( Object value ) {
      return this.typeLabel((FieldType) value);
   }
}
