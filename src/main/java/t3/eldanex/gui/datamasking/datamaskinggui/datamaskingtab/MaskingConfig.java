/*
 * Pairs a masking rule with the schema type it applies to, plus a mutable options map and a
 * report-unchanged flag that starts true.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.HashMap;
import java.util.Map;

import t3.utils.sqlexport.schema.SchemaType;

/**
 * The masking of one type of a field: its rule, the rule's options and whether unchanged values are
 * logged.
 */
public class MaskingConfig {

    private final MaskingRule rule;
    private final SchemaType mongoType;
    /**
     * Returned live by getRuleOptions, so callers change a rule's options in place.
     */
    private final Map<String, Object> ruleOptions = new HashMap<>();
    private boolean reportUnchanged = true;

    public MaskingConfig(MaskingRule rule, SchemaType mongoType) {
        this.rule = rule;
        this.mongoType = mongoType;
    }

    public MaskingRule getRule() {
        return rule;
    }

    public SchemaType getMongoType() {
        return mongoType;
    }

    public Map<String, Object> getRuleOptions() {
        return ruleOptions;
    }

    public boolean isReportUnchanged() {
        return reportUnchanged;
    }
}
