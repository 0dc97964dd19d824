package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.SchemaField;

/**
 * A field of the masked collection, in the tree of the unit's fields: its masking per type of the
 * field, and its child fields (the root stands for the document).
 */
public class MaskingMapping {

    private MaskingMapping parent;
    private SchemaField field;
    private final List<MaskingMapping> children = new ArrayList<>();
    private final Map<FieldType, MaskingConfig> configs = new LinkedHashMap<>();
    private Set<Object> formats = new LinkedHashSet<>();
    private MaskingElement element;
    /** The index the mapping had among its parent's children when it was taken out. */
    private int removedAt = -1;

    public MaskingMapping(MaskingMapping parent, SchemaField field) {
        this.parent = parent;
        this.field = field;
    }

    public MaskingMapping getParent() {
        return parent;
    }

    public SchemaField getField() {
        return field;
    }

    public MaskingMapping setField(SchemaField field) {
        this.field = field;
        return this;
    }

    /** Sets the field's formats; keep false drops those the field had. */
    public MaskingMapping setFormats(Set<Object> formats, boolean keep) {
        if (!keep) {
            this.formats.clear();
        }
        this.formats.addAll(formats);
        return this;
    }

    /** Shows the mapping's changes in its element, if it has one. */
    public void update() {
        if (element != null) {
            element.update(this);
        }
    }

    public void setElement(MaskingElement element) {
        this.element = element;
    }

    public List<MaskingMapping> getChildren() {
        return children;
    }

    /** Puts the child at the index (clamped to the children); it becomes this mapping's child. */
    public void addChild(MaskingMapping child, int position) {
        child.parent = this;
        children.add(Math.max(0, Math.min(position, children.size())), child);
    }

    /** Puts the child last, or first when atEnd is false. */
    public void addChild(MaskingMapping child, boolean atEnd) {
        addChild(child, atEnd ? children.size() : 0);
    }

    public void insert(MaskingMapping child, int index) {
        addChild(child, index);
    }

    /**
     * Takes the child out; it keeps this mapping as its parent and its index as its position, so
     * that it can be put back in its place.
     */
    public boolean removeChild(MaskingMapping child) {
        child.removedAt = children.indexOf(child);
        return children.remove(child);
    }

    public boolean remove(MaskingMapping child) {
        return removeChild(child);
    }

    /** The mapping's index among its parent's children; -1 for the root or a removed mapping. */
    public int getIndex() {
        return parent == null ? -1 : parent.children.indexOf(this);
    }

    /** The mapping's index among its parent's children; for a mapping taken out, the index it had. */
    public int getPosition() {
        int index = getIndex();
        return index < 0 ? removedAt : index;
    }

    /** Whether the mapping is a field of an embedded document (below a top-level field). */
    public boolean isNested() {
        return parent != null && parent.parent != null;
    }

    /** Whether the mapping's embedded fields cannot be taken out: those of an array are fixed. */
    public boolean isNestedReadOnly() {
        return field.getType().getFieldType() == FieldType.ARRAY;
    }

    /** Whether the mapping's top-level fields cannot be taken out: never, the document's are free. */
    public boolean isReadOnly() {
        return false;
    }

    public Optional<MaskingConfig> getConfig(FieldType type) {
        return Optional.ofNullable(configs.get(type));
    }

    /** Masks the field's values of the type by the config; null unmasks them. */
    public void setConfig(FieldType type, MaskingConfig config) {
        if (config == null) {
            configs.remove(type);
        } else {
            configs.put(type, config);
        }
    }

    public Map<FieldType, MaskingConfig> getConfigs() {
        return configs;
    }

    /** A copy of this mapping and its descendants, under the given parent. */
    public MaskingMapping copy(MaskingMapping newParent) {
        MaskingMapping copy = new MaskingMapping(newParent, field);
        configs.forEach((type, config) -> {
            MaskingConfig copied = new MaskingConfig(config.getRule(), config.getMongoType());
            copied.getRuleOptions().putAll(config.getRuleOptions());
            copy.configs.put(type, copied);
        });
        copy.formats.addAll(formats);
        children.forEach(child -> copy.children.add(child.copy(copy)));
        return copy;
    }

    /** This mapping and all its descendants, parents first. */
    public List<MaskingMapping> flatten() {
        List<MaskingMapping> all = new ArrayList<>();
        all.add(this);
        children.forEach(child -> all.addAll(child.flatten()));
        return all;
    }
}
