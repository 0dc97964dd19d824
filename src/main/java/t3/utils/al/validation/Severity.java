/*
 * Issue severity; only ERROR issues are kept by IssueList.
 */
package t3.utils.al.validation;

public enum Severity {
    WARNING,
    ERROR
}
