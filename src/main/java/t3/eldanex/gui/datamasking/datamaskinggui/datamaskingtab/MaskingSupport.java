/*
 * Static helpers for data masking. They look up rules by supported type or description, mask one
 * mapped field per document, report values that stayed unchanged, and write numbers back in a
 * field's own numeric type. Shuffling is two-phase and keyed by MaskingContext: registerMasker
 * must come before maskDocument for a shuffling rule, maskDocument only collects values, runMasker
 * writes them back, and unregisterMasker drops the context's entry. The per-context registries
 * live in one static map shared by every run.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import t3.datamasking.MaskingLimitGuard;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.execution.MaskingContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.execution.MaskingLog;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.SchemaType;

public class MaskingSupport {

	static final Set<ScalarType> textTypes = new HashSet<>(Collections.singletonList(ScalarType.STRING));
	static final Set<ScalarType> numericTypes = new HashSet<>(Arrays.asList(
			ScalarType.NUMBER,
			ScalarType.NUMBER_DECIMAL,
			ScalarType.NUMBER_INT,
			ScalarType.NUMBER_LONG));

	/**
	 * A copy of every SQL-export type returned by MaskingLimitGuard.
	 */
	static final Set<SchemaType> allTypes = new HashSet<>(t3.datamasking.MaskingLimitGuard.allSqlExportTypes());

	static final Set<ScalarType> dateTypes = new HashSet<>(Collections.singletonList(ScalarType.DATE));

	/**
	 * Holds one shuffle registry per running context. maskField on a SHUFFLING rule and runMasker
	 * both need the entry to exist, otherwise get returns null and the call throws
	 * NullPointerException.
	 */
	private static final Map<MaskingContext, MaskerRegistry> maskers = new HashMap<>();

	private MaskingSupport() {
	}

	/**
	 * Returns the rules whose supported types contain the given type, in enum declaration order
	 * because EnumSet iterates by ordinal. The list cannot be modified.
	 */
	public static List<MaskingRule> rulesFor(SchemaType type) {
		return EnumSet.allOf(MaskingRule.class).stream()
				.filter(rule -> rule.getSupportedTypes().contains(type))
				.collect(Collectors.toUnmodifiableList());
	}

	/**
	 * Returns the first rule whose description equals the text exactly, or empty when no rule
	 * matches.
	 */
	public static Optional<MaskingRule> fromString(String desc) {
		return EnumSet.allOf(MaskingRule.class).stream().filter(r -> r.getDescription().equals(desc)).findFirst();
	}

	/**
	 * Only reports and never changes the node. If both values are null, a report is made when
	 * reportUnchanged is set. If only the previous value is null, nothing happens. Otherwise a
	 * report is made when the values are equal and reportUnchanged is set; for example, "abc" to
	 * "abc" with reporting on adds a message.
	 */
	static void applyIfUnchanged(DocumentNode2 document, DocumentNode node, Object previousValue, Object newValue, boolean reportUnchanged, MaskingLog context) {
		if(previousValue == null && newValue == null && reportUnchanged) {
			notifyUnchanged(document, node, context);
			return;
		}

		if(previousValue == null) {
			return;
		}

		if(previousValue.equals(newValue) && reportUnchanged) {
			notifyUnchanged(document, node, context);
		}
	}

	private static void notifyUnchanged(DocumentNode2 document, DocumentNode node, MaskingLog context) {
		Optional<DocumentNode> idField = findIdField(document);

		// A document without an _id produces no message at all.
		if(idField.isEmpty()) {
			return;
		}

		Object id = idField.get().getValue();

		// A null _id value is written as the text "null" in the message.
		context.add(MaskingMessage.of("Original value of field '" + node.getName() + "' has not been modified.", id == null ? "null" : id.toString()));
	}

	private static Optional<DocumentNode> findIdField(DocumentNode2 document) {
		// Empty when the document has no top-level _id field.
		return Optional.ofNullable(document.getField("_id"));
	}

	/**
	 * Entry point for masking each document when running a data masking.
	 *
	 * @param document The document to be masked.
	 * @param map The masking mapping of the run.
	 * @param context The context created for the run.
	 */
	public static void maskDocument(DocumentNode2 document, MaskingMapping map, MaskingContext context) {
		maskField(document, map, context);
	}

	private static void maskField(DocumentNode2 document, MaskingMapping map, MaskingContext context) {

		// Only the single field located by the mapping is masked. If that field is absent from the
		// document, the document is left untouched.
		Optional<DocumentNode> node = MaskingLimitGuard.findDocumentValue(document, map);

		if(node.isEmpty()) {
			return;
		}

		DocumentNode n = node.get();
		// The value is captured before the rule mutates the node, so it can be compared
		// afterwards.
		Object previousValue = n.getValue();

		// A value of a field of several types (Mixed) is masked by the field's Mixed config.
		Optional<MaskingConfig> maskingConfig = map.getConfig(n.getFieldType()).or(() -> map.getConfig(FieldType.MIXED));

		// With no config for the field type or for MIXED, the field is left unmasked and a message
		// with the document's _id is logged. Without an _id only a warning is logged.
		if(maskingConfig.isEmpty()) {
			Optional<DocumentNode> idField = findIdField(document);

			if(idField.isEmpty()) {
				Logger.warn("Document does not have an _id field");
				return;
			}

			Object id = idField.get().getValue();

			context.getLog().add(MaskingMessage.of("Field '" + n.getName() + "' is of type '" + n.getFieldType().getDescription() + "'. No masking rule set for this type.", id == null ? "null" : id.toString()));
		} else {
			MaskingConfig c = maskingConfig.get();
			MaskingRule rule = c.getRule();
			// Shuffled values are only collected here and written later by runMasker, so the
			// unchanged check is skipped for them.
			if(rule == MaskingRule.SHUFFLING) {
				maskers.get(context).collect(n, n.getValue());
			} else {
				rule.apply(document, n, c);
				applyIfUnchanged(document, n, previousValue, n.getValue(), c.isReportUnchanged(), context.getLog());
			}
		}

	}

	/**
	 * Registers a new shuffling masker for the given context.
	 *
	 * @param context The context of the run.
	 */
	public static void registerMasker(MaskingContext context) {
		MaskerRegistry masker = new MaskerRegistry();
		// The registry writes shuffled values back through DocumentNode.setValue.
		masker.setValueSetter((BiConsumer<DocumentNode, Object>) DocumentNode::setValue);

		maskers.put(context, masker);
	}

	public static void unregisterMasker(MaskingContext context) {
		// Requires that the context was registered; the removed registry is cleared once it is out
		// of the map.
		MaskerRegistry masker = maskers.remove(context);
		masker.clear();
	}

	/**
	 * Applies the values collected for shuffling in the given context.
	 *
	 * @param context The context of the run.
	 */
	public static void runMasker(MaskingContext context) {
		maskers.get(context).applyAll(context);
	}

	/**
	 * Walks up the parents to the nearest node that has a document reference. Returns null if the
	 * chain ends without one.
	 */
	static DocumentNode2 findDocument(DocumentNode node) {
		DocumentNode n = node;
		while(n != null) {
			DocumentNode2 d = n.getDocumentRef();
			if(d != null) {
				return d;
			}
			n = n.getParent();
		}
		return null;
	}

	/**
	 * Converts the number to the node's field type, so 3.7 becomes 3 for NUMBER_INT and Decimal128
	 * "3.7" for NUMBER_DECIMAL. Any other field type leaves the node unchanged.
	 */
	static void setNumericValue(DocumentNode node, Number value, FieldType fieldType) {
		if(fieldType == FieldType.NUMBER_INT) {
			node.setValue(value.intValue());
		} else if(fieldType == FieldType.NUMBER_LONG) {
			node.setValue(value.longValue());
		} else if(fieldType == FieldType.NUMBER) {
			node.setValue(value.doubleValue());
		} else if(fieldType == FieldType.NUMBER_DECIMAL) {
			node.setValue(Decimal128.parse(value.toString()));
		}
	}
}
