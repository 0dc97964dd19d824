/*
 * Validates a QueryPlan with one IssueCollector walk, which reads column metadata through this
 * MetadataProvider, and wraps the collected issues in a ValidationReport.
 */
package t3.utils.al.validation;

import com.mongodb.lang.Nullable;

import t3.utils.al.MetadataProvider;
import t3.utils.al.QueryPlan;

public class SchemaValidator {
    final MetadataProvider metadataProvider;

    public SchemaValidator(@Nullable MetadataProvider metadataProvider) {
        this.metadataProvider = metadataProvider;
    }

    public ValidationReport validate(QueryPlan plan) {
        IssueCollector collector = new IssueCollector(this, plan);
        return new ValidationReport(collector.collect());
    }
}
