/*
 * Validation step as a lambda over a QueryPlan; EMPTY reports no issues.
 */
package t3.utils.al.validation;

import java.util.ArrayList;

import t3.utils.al.QueryPlan;

@FunctionalInterface
public interface Check {
    Check EMPTY = plan -> new ValidationReport(new ArrayList<>());
    ValidationReport get(QueryPlan plan);
}
