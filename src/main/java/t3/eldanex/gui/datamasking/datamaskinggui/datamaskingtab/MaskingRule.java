/*
 * Defines the masking techniques as enum constants, each with a display description and the set of
 * schema types it may be applied to. demoApply computes a masked value from a plain value and the
 * rule's options. apply runs demoApply on a document node and writes the result back, routing
 * numbers through MaskingSupport so the node keeps its numeric type. SHUFFLING changes no single
 * value here.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * The data masking techniques: each rule masks the value of a field of the types it supports.
 */
public enum MaskingRule {

    /** Swaps the field's values between the documents of a run (applied by {@link MaskerRegistry}). */
    SHUFFLING("Shuffling", MaskingSupport.allTypes),
    /** Replaces every character of the text with an asterisk. */
    REDACTION("Redaction", MaskingSupport.textTypes),
    /** Keeps the first character and the domain of an e-mail address, and stars the rest of its name. */
    EMAIL_MASKING("E-mail masking", MaskingSupport.textTypes),
    /** Moves a number away from its value by 5 to 10% (option "variance", a fraction) up or down. */
    NUMBER_VARIANCE("Number variance", MaskingSupport.numericTypes);

    private final String description;
    private final Set<? extends SchemaType> supportedTypes;

    MaskingRule(String description, Set<? extends SchemaType> supportedTypes) {
        this.description = description;
        this.supportedTypes = supportedTypes;
    }

    public String getDescription() {
        return description;
    }

    public Set<? extends SchemaType> getSupportedTypes() {
        return supportedTypes;
    }

    /** Masks the node's value in place, keeping a number's stored type. */
    public void apply(DocumentNode2 document, DocumentNode node, MaskingConfig config) {
        Object masked = demoApply(node.getValue(), config.getRuleOptions(), config.getMongoType());
        // Both the masked and the original value must be numbers. NUMBER_VARIANCE always yields a
        // double, and setNumericValue converts it back to the node's field type instead of storing
        // a double in, say, an integer field. A number that a rule leaves unchanged takes this
        // path too.
        if (masked instanceof Number number && node.getValue() instanceof Number) {
            MaskingSupport.setNumericValue(node, number, node.getFieldType());
        } else {
            node.setValue(masked);
        }
    }

    /**
     * The masked form of a value; a value the rule cannot mask (null, another type) comes back as
     * it is.
     */
    public Object demoApply(Object value, Map<String, Object> options, SchemaType type) {
        if (this == REDACTION && value instanceof String text) {
            // One star per character: "abc" becomes "***", and an empty string stays empty.
            return "*".repeat(text.length());
        }
        if (this == EMAIL_MASKING && value instanceof String text) {
            int at = text.indexOf('@');
            return at < 0 ? "*".repeat(text.length())
                    : text.substring(0, Math.min(1, at)) + "*".repeat(Math.max(0, at - 1)) + text.substring(at);
        }
        if (this == NUMBER_VARIANCE && value instanceof Number number) {
            // The option defaults to 0.1 when absent; a present value that is not a Number fails
            // the cast.
            double variance = ((Number) options.getOrDefault("variance", 0.1)).doubleValue();
            ThreadLocalRandom random = ThreadLocalRandom.current();
            // nextDouble lies in [0,1), so the factor lies in [0.5,1) and the change is between
            // half of variance and all of it, with a random sign. With 0.1 and a factor of 0.7 the
            // change is ±0.07, so 200 becomes 214.0 or 186.0. Zero always stays zero.
            double change = variance * (0.5 + random.nextDouble() / 2) * (random.nextBoolean() ? 1 : -1);
            return number.doubleValue() * (1 + change);
        }
        // Reached by SHUFFLING, and by any value of a type the rule does not handle.
        return value;
    }
}
