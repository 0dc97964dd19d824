/*
 * Adds per-subject queries to IssueList, each taking the errors whose subject equals the given
 * object and then testing their type.
 */
package t3.utils.al.validation;

import java.util.List;

import t3.utils.al.ColumnNode;
import t3.utils.al.JoinSpec;
import t3.utils.al.Source2;
import t3.utils.datamodel.validation.errors.DatasetReadException;
import t3.utils.datamodel.validation.errors.JoinedDataset;
import t3.utils.datamodel.validation.errors.NamedDataset;

public class ValidationReport extends IssueList {
    public ValidationReport(List issues) {
        super(issues);
    }

    /**
     * True when an error on the subject is a NamedDataset whose dataset name equals code.
     */
    public boolean hasCodeFor(Object subject, String code) {
        return this.filterByKey(subject).stream()
                .filter((issue) -> issue instanceof NamedDataset)
                .anyMatch((issue) ->
                        ((NamedDataset)issue).getDatasetName().equals(code));
    }

    public boolean hasIssueFor(Object subject) {
        return this.filterByKey(subject).stream()
                .anyMatch((issue) -> issue instanceof NamedDataset);
    }

    public boolean hasSourceIssue(Source2 source) {
        // DatasetReadException is what checkSource adds when a table or query dataset's columns
        // cannot be read.
        return this.filterByKey(source).stream()
                .anyMatch((issue) -> issue instanceof DatasetReadException);
    }

    public boolean hasStageIssue(JoinSpec stage) {
        // Stage and column checks both look for JoinedDataset errors, differing only in the
        // subject passed.
        return this.filterByKey(stage).stream()
                .anyMatch((issue) -> issue instanceof JoinedDataset);
    }

    public boolean hasColumnIssue(ColumnNode column) {
        return this.filterByKey(column).stream()
                .anyMatch((issue) -> issue instanceof JoinedDataset);
    }
}
